package com.ibm.storage.ess.ni.agent.common.convert.logical;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIAddressGroupID;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceGroupID;
import com.ibm.storage.ess.ni.option.config.NIDeviceTypeFB;
import com.ibm.storage.ess.ni.resource.NILSSImpl;

public class NILSSConverterTest {

	private static final NIESSID ESS = new NIESSID("IBM.2107-75FA121");

	/**
	 * Create sends the LSS number and SSID as fixed-width hex and leaves out a resource group of
	 * -1.
	 */
	@Test
	public void createAttributesAreHexAndSkipAnUnsetResourceGroup() throws Exception {
		// LSS number 10, SSID 0x1234 and resource group -1, the value that must be left out of the
		// attributes.
		NILSSImpl lss = new NILSSImpl(new NILSSID(ESS, 10, 0x1234), NIDeviceTypeFB.Option, new NIAddressGroupID(ESS, 0), 0, null,
				false, false, 0, 0, 0, new NIResourceGroupID(ESS, -1));

		McAttribute[] attrs = new NILSSConverter().toMcAttributes_forCreate(lss);

		// 10 is sent as the two-digit "0A" and 0x1234 as "1234". No resource group attribute
		// follows, because the group is -1.
		assertEquals("logicalSubsystem=0A deviceType=FB subsystemIdentifier=1234 ckdBaseCUType=0", text(attrs));
	}

	/**
	 * The select strings of two LSSs, joined by the agent base, pick just those LSSs from the
	 * resource manager (stand-in data stubs/rmc-data/local.rmc).
	 */
	@Test
	public void selectStringsPickTheLSSs() throws Exception {
		// The anonymous subclass reaches executeQuery and createIdQueryString of the agent base,
		// which joins the two select strings.
		NIConfigQueryResult result = new NIConfigServiceAgent() {
			NIConfigQueryResult query(NILSSID[] ids) throws NIServerException {
				NILSSConverter conv = new NILSSConverter();
				return executeQuery(NILSSConverter.Constants.CLASS_NAME, createIdQueryString(ids, conv), conv);
			}
		}.query(new NILSSID[] { new NILSSID(ESS, 0x11), new NILSSID(ESS, 0x12) });

		List ssids = new ArrayList();
		for (int i = 0; i < result.getResourceList().size(); i++) {
			// toHexString gives lower case without leading zeros, so the expected text is "ff11".
			ssids.add(Integer.toHexString(((NILSS) result.getResourceList().get(i)).getSSID()));
		}
		assertEquals("[ff11]", ssids.toString());
	}

	/**
	 * The address group attribute is hex like the LSS number, so group 10 is selected as "A".
	 */
	@Test
	public void addressGroupSelectStringIsHex() throws Exception {
		// Unlike the create attributes, the select string carries the hex number without padding,
		// so 10 is "A", not "0A".
		assertEquals("addressGroup==\"A\"", new NIAddressGroupConverter().toSelectString(new NIAddressGroupID(ESS, 10)));
	}

	private static String text(McAttribute[] attrs) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < attrs.length; i++) {
			sb.append(i == 0 ? "" : " ").append(attrs[i].getName()).append('=').append(attrs[i].getValue());
		}
		return sb.toString();
	}
}
