/*
 * Feeds a small config to XmlParser.parse and checks its four maps. Urls get base_url prepended
 * with the id placeholder kept, and entity names get the entity_package prefix. Each listed
 * activity is paired by position with a response method. The pool sizes default to 2 and 20 when
 * the config sets none.
 */
package com.telvira.sdk.core;

import static org.junit.Assert.assertEquals;

import com.zalriro.bdtv.AppTestBase;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

/** The config rules KDTCore rests on (job 14). */
public class XmlParserTest extends AppTestBase {

	@Test
	public void defaultsUrlEntityAndResponsesByPosition() throws Exception {
		String xml = "<config><entity_package value=\"p.q\"/><base_url value=\"http://h:1/\"/>"
				+ "<action id=\"7\" activitys=\"AActivity,BActivity\"><url>x/{id}</url>"
				+ "<entity_name>E</entity_name><response>onA,onB</response></action></config>";
		Map<?, ?>[] maps = new XmlParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertEquals("http://h:1/x/{id}", maps[0].get(7));
		assertEquals("p.q.E", maps[1].get(7));
		assertEquals(Map.of("AActivity", "onA", "BActivity", "onB"), maps[2].get(7));
		assertEquals(Map.of("corePoolSize", 2, "maximumPoolSize", 20), maps[3]);
	}
}
