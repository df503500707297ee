package com.ibm.hsg.sra.ct.util;

import com.ibm.hsg.sra.ct.ds.Logger;
import com.ibm.hsg.sra.ct.error.SRAStorageOperationFail;

import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class XMLUtil {

	private static final Logger log = new Logger(
			"XMLUtil");
	/**
	 * Error code carried by SRAStorageOperationFail when a document cannot be created.
	 */
	public static final int UNEXPECTED_ERROR_CODE = 4;


	/**
	 * Create DOM object for new XML document.
	 * @return
	 * @throws SRAStorageOperationFail
	 */
	public static Document createNewDocDom() throws SRAStorageOperationFail{
		Document docNewDocDom = null;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		try {
			DocumentBuilder db;
			db = dbf.newDocumentBuilder();
			docNewDocDom = db.newDocument();
		} catch (ParserConfigurationException e1) {
			String strErrorMsg = "Not able to create xml document.";
			log.printError(strErrorMsg);
			e1.printStackTrace();
			throw new SRAStorageOperationFail(strErrorMsg, UNEXPECTED_ERROR_CODE);
		}

		return docNewDocDom;
	}

	/**
	 * Create recovery point information for a given snapshot id in a DOM object.
	 * @param id id of the target volume snapshot (recovery point).
	 * @param doc The DOM object.
	 * @return
	 */
	public static Element createRecoveryPointElement(String id, Document doc)
	{
		//
		//Recovery Point
		//
		Element eRecoveryPoint = createTextElement(doc, "RecoveryPoint","");
		eRecoveryPoint.setAttribute("id",id + "-rp");
		Element eName = createTextElement(doc, "Name",id + "-rp");
		//TODO: Use the correct date/time format
		Element eTime = createTextElement(doc, "Time", "2009-07-10T03:30:00.0");

		eRecoveryPoint.appendChild(eName);
		eRecoveryPoint.appendChild(eTime);

		return eRecoveryPoint;
	}

	/**
	 * Create XML node that contain a text node.
	 * @param dom
	 * @param name
	 * @param text
	 * @return
	 */
	public static Element createTextElement(Document dom, String name, String text){
		Element ename =  dom.createElement(name);
		Text eText = dom.createTextNode(text);
		ename.appendChild(eText);
		return ename;
	}

	/**
	 * Get the xml as string.
	 * @param dom
	 * @return String of xml document.
	 */
	public static String getXMLString(Document dom){
		try {
			OutputFormat format    = new OutputFormat(dom);
			format.setEncoding("UTF-8");
			format.setIndenting(true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			XMLSerializer serializer  = new XMLSerializer(baos, format);
			serializer.serialize(dom);
			// Bytes are decoded with the platform default charset, though the declared encoding is
			// UTF-8.
			return baos.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any serialization failure yields an empty string rather than an exception.
			return "";
		}
	}
}
