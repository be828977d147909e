/*
 * Checks whether a stored string matches a stored regular expression in full, since matches()
 * rejects partial hits. The pattern is recompiled on each verify call.
 */
package com.renlerex.app.projectq.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularityVerify {

	private String originalStr;
	private String verifyStr;

	public RegularityVerify() {}

	public RegularityVerify(String values, String verifyValues) {
		originalStr = values;
		verifyStr = verifyValues;
	}

	public boolean verify() {
		Pattern p = Pattern.compile(verifyStr);
		Matcher m = p.matcher(originalStr);
		return m.matches();
	}
}
