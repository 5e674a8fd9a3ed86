/*
 * Shows the page named by the "url" intent extra in a WebView with JavaScript enabled, with one or
 * two buttons depending on the "alertStyle" extra. Both buttons only close the activity and record
 * no consent.
 */
package com.pelvinia.app.framework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelvinia.app.framework.activity.BFAppCompatActivity;

import resourceids.ResourceIds;
import resourceids.ViewIds;

public class GdprConsentReadActivity extends BFAppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		setContentView(ResourceIds.activityGdprConsentRead);


		// A missing "alertStyle" extra defaults to 0, which gives CONTINUE_STYLE and hides the
		// second button.
		GdprConsent.ConsentStyle consentStyle =
				GdprConsent.ConsentStyle.fromCode(intent.getIntExtra("alertStyle", 0));
		if (consentStyle == GdprConsent.ConsentStyle.CONTINUE_STYLE)
			findViewById(ViewIds.secondButton).setVisibility(View.GONE);


		//
		// Webview
		//

		String urlString = intent.getStringExtra("url");

		WebView webView = findViewById(ViewIds.webView);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(urlString);


		//
		// Buttons
		//

		TextView agreeButton = findViewById(ViewIds.mainButton);
		agreeButton.setOnClickListener(new View.OnClickListener()
		{
			// Like the second button, this only finishes the activity; any change to the consent
			// state has to happen elsewhere, for example through GdprConsent.setGranted.
			@Override public void onClick(View v) { finish(); }
		});

		findViewById(ViewIds.secondButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) { finish(); }
		});

	}
}
