// Stand-in for xUtils 2's RequestParams (see HttpUtils): the form fields of a request.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<String[]> fields = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		fields.add(new String[] { name, value });
	}

	/** The fields as application/x-www-form-urlencoded text. */
	public String encode() {
		StringBuilder body = new StringBuilder();
		try {
			for (String[] field : fields) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(field[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(field[1] == null ? "" : field[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return body.toString();
	}
}
