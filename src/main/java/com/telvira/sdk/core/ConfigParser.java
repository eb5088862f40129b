/*
 * Declares the contract for turning a config stream into an array of maps.
 */
package com.telvira.sdk.core;

import java.io.InputStream;
import java.util.Map;

interface ConfigParser {
	
	public Map[] parse(InputStream is ) throws Exception ;

}
