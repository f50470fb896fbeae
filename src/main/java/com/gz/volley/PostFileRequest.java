/*
 * Sends files and text fields as one multipart/form-data POST and turns the JSON reply into a
 * Gson-typed result for a `ResponListener`. `getBody` writes the text parts first, then the file
 * parts, then a closing delimiter. `getBodyContentType` supplies the matching boundary. Before
 * Gson runs, the reply is checked for notify and coerce entries, which are routed to the global
 * callback listener or to session changes. `getHeaders` rebuilds the cookie header from the shared
 * `VolleyCookieManager` state.
 */
package com.gz.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.VolleyCookieManager;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostFileRequest<T> extends Request<T> {

	private Gson gson;
	/**
	 * The target type for Gson, which may be a generic type such as a list of items.
	 */
	private Type clazz; //类型
	private Map<String, String> params;
	private ResponListener<T> mListener;

	/**
	 * Every part delimiter in the body and the Content-Type header must use this exact string.
	 */
	private static final String BOUNDARY = "-----ZZQ----MZZ-----";
	private static final String MULTIPART_FORM_DATA = "multipart/form-data";

	private List<UploadFileInfo> mListItem;

	/**
	 * The listener receives both successful results and Volley errors.
	 */
	public PostFileRequest(String url, List<UploadFileInfo> listItem,
			Map<String, String> params, Type clazz,
			ResponListener listener) {
		super(Method.POST, url, listener);
		this.mListener = listener;
		this.params = params;
		this.gson = new Gson();
		this.clazz = clazz;
		setShouldCache(false);

		mListItem = listItem;

		// Responses are never cached. The timeout is 30000 ms with one retry and a backoff
		// multiplier of 1.0, so the retry also waits 30000 ms.
		setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The body is decoded with the charset named in the response headers.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			try {
				JSONObject jsonObj = new JSONObject(json);

				if (jsonObj.has("notify") && !jsonObj.isNull("notify")) {
					if (VolleyInitialization.getInstance().getCallBackListener() != null) {
						VolleyInitialization.getInstance().getCallBackListener()
								.handleNotice(jsonObj.getString("notify"));
					}
				}
				if (jsonObj.has("coerce") && !jsonObj.isNull("coerce")) {
					handleCoerce(jsonObj.getJSONObject("coerce"));
				}

				// An absent "data" counts as null and is skipped. An empty array is removed so
				// Gson leaves that field unset. A non-array "data" throws, is caught, and the
				// original text is parsed unchanged.
				if (!jsonObj.isNull("data")) {
					JSONArray jsonArray = jsonObj.getJSONArray("data");

					if (jsonArray != null) {
						if (jsonArray.length() == 0) {
							jsonObj.remove("data");
						}
					}
				}

				json = jsonObj.toString();
			} catch (Exception e) {
			}

			// If Gson cannot map the text to the target type, the outer catch returns a
			// `ParseError`.
			return Response.success(gson.fromJson(json, clazz),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}

	@Override
	public byte[] getBody() throws AuthFailureError {

		// Without files or text fields the body falls back to super.getBody().
		if ((mListItem == null || mListItem.size() == 0)
				&& (params == null || params.isEmpty())) {
			return super.getBody();
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// populate text payload
		if ((params != null) && !params.isEmpty()) {
			StringBuilder sb = new StringBuilder();

			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append("--").append(BOUNDARY).append("\r\n");
				sb.append(
						"Content-Disposition: form-data;")
						.append(" name=\"")
						.append(entry.getKey() + "\"")
						.append("\r\n").append("\r\n");

				sb.append(entry.getValue()).append("\r\n");
			}
			try {
				bos.write(sb.toString().getBytes("utf-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// populate file payload
		int size = mListItem == null ? 0 : mListItem.size();
		// Each file part carries its parameter name, file name and MIME type, then the raw bytes
		// and a trailing CRLF.
		for (int i = 0; i < size; i++) {
			UploadFileInfo listItem = mListItem.get(i);

			StringBuilder sb = new StringBuilder();
			sb.append("--").append(BOUNDARY).append("\r\n");
			sb.append("Content-Disposition: form-data;")
					.append(" name=\"")
					.append(listItem.getParamName() + "\"")
					.append("; filename=\"")
					.append(listItem.getFileName() + "\"")
					.append("\r\n").append("Content-Type: ")
					.append(listItem.getMime())
					.append("\r\n").append("\r\n");

			try {
				bos.write(sb.toString().getBytes("utf-8"));
				bos.write(listItem.getData());
				bos.write("\r\n".getBytes("utf-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// end
		try {
			// The closing delimiter is the boundary with "--" on both sides and ends the multipart
			// body.
			bos.write(("--" + BOUNDARY + "--\r\n").getBytes("utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bos.toByteArray();

	}

	/**
	 * With a token set and stored cookie "a=1;b=2", the header becomes "LOGINTOKEN=T;a=1;b=2;".
	 * Stored segments starting with LOGINTOKEN are dropped, so only the current token is sent.
	 * Without a token, the stored cookie string is sent as is.
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		if (VolleyCookieManager.getInstance().getToken() != null) {
			String cookie = VolleyCookieManager.getInstance().getCookie();
			String nCookie = "";
			if (cookie != null) {
				String[] cookies = cookie.split(";");
				for (String cstr : cookies) {
					if (!cstr.startsWith("LOGINTOKEN")) {
						nCookie += cstr + ";";
					}
				}
			}
			params.put("Cookie", "LOGINTOKEN="
					+ VolleyCookieManager.getInstance().getToken()
					+ ";" + nCookie);
		} else {
			params.put("Cookie", VolleyCookieManager.getInstance().getCookie());
		}
		return params;
	}

	/**
	 * Reads "type" and an optional "msg". A missing "type" throws and is only printed. Types other
	 * than 1 to 3 are ignored.
	 */
	private void handleCoerce(JSONObject coerce) {
		if (coerce == null)
			return;
		try {
			int type = coerce.getInt("type");
			String msg = null;
			if (coerce.has("msg")) {
				msg = coerce.getString("msg");
			}
			switch (type) {
			case 1:
				// maintenance
				if (VolleyInitialization.getInstance().getCallBackListener() != null) {
					VolleyInitialization.getInstance().getCallBackListener()
							.onMaintenance(msg);
				}
				break;
			case 2:
				// kicked
				if (VolleyInitialization.getInstance().getCallBackListener() != null) {
					VolleyInitialization.getInstance().getCallBackListener()
							.onKicked(msg);
				}
				break;
			// Type 3 clears the token and cookies before notifying, so any later request carries
			// no login cookie.
			case 3:
				// exitLogin
				VolleyCookieManager.getInstance().setToken(null);
				VolleyCookieManager.getInstance().clearCookie();
				if (VolleyInitialization.getInstance().getCallBackListener() != null) {
					VolleyInitialization.getInstance().getCallBackListener()
							.onExitLogin();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The boundary here must match the delimiters that `getBody` writes.
	 */
	@Override
	public String getBodyContentType() {
		return MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY;
	}
}
