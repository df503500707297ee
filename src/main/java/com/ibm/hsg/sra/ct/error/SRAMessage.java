package com.ibm.hsg.sra.ct.error;

/**
 * Plain holder for one message definition; fields stay null or zero until set.
 */
public class SRAMessage {

	// The level of the message: INFO, WARNING or ERROR (1, 2, 3)
	private int level;
	// Message code
	private int code;
	// Description id
	private String desc_id;
	// Description text in plain text
	private String desc_text;
	// Hint id
	private String hint_id;
	// Hint text in plain text; additional information related to the message, such as fix suggestions.
	private String hint_text;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDesc_id() {
		return desc_id;
	}

	public void setDesc_id(String desc_id) {
		this.desc_id = desc_id;
	}

	public String getDesc_text() {
		return desc_text;
	}

	public void setDesc_text(String desc_text) {
		this.desc_text = desc_text;
	}

	public String getHint_id() {
		return hint_id;
	}

	public void setHint_id(String hint_id) {
		this.hint_id = hint_id;
	}

	public String getHint_text() {
		return hint_text;
	}

	public void setHint_text(String hint_text) {
		this.hint_text = hint_text;
	}

}
