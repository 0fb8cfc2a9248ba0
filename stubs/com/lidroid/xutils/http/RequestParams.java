package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils 2's request parameters: the form fields of the body.
 */
public class RequestParams {
    /**
     * Body fields only; xUtils's RequestParams also holds query string fields, headers and files.
     */
    private final List<String[]> bodyParams = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /** The fields url-encoded; a null value is sent empty. */
    public String encode(String charset) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        for (String[] param : bodyParams) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(param[0], charset)).append('=')
                    .append(param[1] == null ? "" : URLEncoder.encode(param[1], charset));
        }
        return form.toString();
    }
}
