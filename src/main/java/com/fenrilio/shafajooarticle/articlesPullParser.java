package com.fenrilio.shafajooarticle;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.fenrilio.localdb.articles;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Builds article objects from an XML feed. Each <article> start tag begins a new object, and the
 * text of its child elements fills fields by tag name.
 */
public class articlesPullParser {
	private static final String LOGTAG = "articlesPullParser"; // variable is used for
														// debugging purpose.
	// Tag holding the article id.
	private static final String article_ID = "id";
	// Tag holding the article title.
	private static final String article_TITLE = "title";
	private static final String article_categoury_id = "articleCategoryId"; // tag
																// holding the
																// article's
																// category id
	private static final String article_content = "content"; // tag holding the
																// article content
	private static final String article_date = "date"; // tag holding the
														// article date
	private static final String article_image_url = "imageUrl"; // tag holding
															// the image url
	private static final String article_image = "imageName";
	private static final String article_url = "articleUrl";

	private articles currentArticle = null;
	private String currentTag = null;
	/**
	 * The list is kept across calls, so parsing twice with one instance appends to the earlier
	 * results.
	 */
	List<articles> articles = new ArrayList<articles>();

	// parse the xml file using xmlpull parser(pull parser of android)
	public List<articles> parseXML(Boolean loacal_or_server, Context context,
			InputStream get_server_data) {
		XmlPullParserFactory factory;

		try {
			// xmlpullparser event
			factory = XmlPullParserFactory.newInstance();
			// With namespaces on, getName returns the local name without a prefix, so the tag
			// constants match unprefixed names.
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			// to check whether to read from raw resources folder or from link
			if (loacal_or_server) {

				InputStream is = context.getResources().openRawResource(
						R.raw.articles);
				xpp.setInput(is, null);

			} else {

				xpp.setInput(get_server_data, null);
			}
			// take the current event type form xml
			int eventtype = xpp.getEventType();
			while (eventtype != XmlPullParser.END_DOCUMENT) {
				if (eventtype == XmlPullParser.START_TAG) {
					handleStartTag(xpp.getName());
				} else if (eventtype == XmlPullParser.END_TAG) {
					// Clearing the tag makes whitespace text between elements be ignored.
					currentTag = null;
				} else if (eventtype == XmlPullParser.TEXT) {
					handleText(xpp.getText());
				}
				eventtype = xpp.next();

			}

		} catch (Resources.NotFoundException e) {
			// Errors are only logged, and the articles parsed before the failure are still
			// returned.
			Log.d(LOGTAG, e.getMessage());
		} catch (XmlPullParserException e) {
			Log.d(LOGTAG, e.getMessage());
		} catch (IOException e) {
			Log.d(LOGTAG, e.getMessage());
		} catch (NumberFormatException e) {
			Log.d(LOGTAG, e.getMessage());
		}

		return articles;
	}

	private void handleText(String xmlText) {
		// If the parsed element is a child element of an article tag.
		if (currentArticle != null && currentTag != null) {
			// The element holds the article id.
			if (currentTag.equals(article_ID)) {
				// Spaces around the number are dropped; other text ends the parse in parseXML.
				currentArticle.setId_origin(Integer.parseInt(xmlText.trim()));
			}
			// The element holds the article title.
			else if (currentTag.equals(article_TITLE)) {
				currentArticle.setTitle(xmlText);
			}

			// The element holds the article's category id.
			else if (currentTag.equals(article_categoury_id)) {
				currentArticle.setArticle_category_id(Integer.parseInt(xmlText.trim()));
			} else if (currentTag.equals(article_content)) {
				currentArticle.setContent(xmlText);
			} else if (currentTag.equals(article_image)) {
				currentArticle.setImage_name(xmlText);
			} else if (currentTag.equals(article_date)) {
				currentArticle.setDate(xmlText);
			} else if (currentTag.equals(article_image_url)) {
				currentArticle.setImage_path(xmlText);
			} else if (currentTag.equals(article_url)) {
				currentArticle.setArticle_path(xmlText);
			}
		}

	}

	private void handleStartTag(String name) {
		// If the parsed element is identified as an article, an article object
		// is created.
		if (name.equals("article")) {
			currentArticle = new articles();
			articles.add(currentArticle);
		} else {
			currentTag = name;
		}
	}

	public String getXmlFromUrl(String url) {
		String xml = null;

		try {
			// Instantiate an http client
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// Create http post object
			HttpPost httpPost = new HttpPost(url);
			// Execute post request
			HttpResponse httpResp = httpClient.execute(httpPost);
			// Receive response as entity
			HttpEntity httpEntity = httpResp.getEntity();
			// Get the xml data from the entity.
			xml = EntityUtils.toString(httpEntity);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// null when any of the caught exceptions occurred.
		return xml;
	}
}
