/*
 * Parses the version XML into a map holding the text of the first version, name, url and desc
 * elements, or returns null if parsing fails or any of them is missing or empty.
 */
package com.sellalor.update;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ParseXmlService {	

	public static HashMap<String, String> getFindNodeValue(String xmlStr) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Makes the parser reject any document containing a DOCTYPE; a parser without the
			// feature throws, and parsing goes on without it.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// parser does not support this feature
		}
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputStream stream = new ByteArrayInputStream(
					xmlStr.replaceAll(" ", "").getBytes());
			Document doc = db.parse(new InputSource(stream));

			NodeList nl = doc.getElementsByTagName("version");
			// getElementsByTagName returns an empty list, not null, so a missing element yields a
			// null item(0), and the resulting NullPointerException takes the catch below.
			if (nl != null) {
				Node my_node = nl.item(0);
				String message = my_node.getFirstChild().getNodeValue();
				hashMap.put("version", message);
			}

			nl = doc.getElementsByTagName("name");
			if (nl != null) {
				Node my_node = nl.item(0);
				String message = my_node.getFirstChild().getNodeValue();
				hashMap.put("name", message);
			}

			nl = doc.getElementsByTagName("url");
			if (nl != null) {
				Node my_node = nl.item(0);
				String message = my_node.getFirstChild().getNodeValue();
				hashMap.put("url", message);
			}
			
			nl = doc.getElementsByTagName("desc");
			if (nl != null) {
				Node my_node = nl.item(0);
				String message = my_node.getFirstChild().getNodeValue();
				hashMap.put("desc", message);
			}			

		} catch (Exception e) {
			System.out.print(e.toString());
			// 缺少节点或解析失败：返回 null，调用者按联网错误处理
			return null;
		}

		return hashMap;
	}
	
}
