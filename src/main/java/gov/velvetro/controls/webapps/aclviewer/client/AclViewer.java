/*
 * A browser page that sends the script typed in the left text area to the ACL service and shows
 * the reply, or the failure, in the right one. The left area starts with the text saved in the
 * cookie "MyCookie", and each send saves that text back to the cookie. A second button opens an
 * external application in a new window. The service proxy is shared by every send, and replies
 * arrive later through callbacks.
 */
package gov.velvetro.controls.webapps.aclviewer.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.Date;

/**
 * Entry point classes define <code>onModuleLoad()</code>.
 */
public class AclViewer implements EntryPoint 
{

	TextArea textArea1;
	TextArea textArea2;
	String cookieScript;
	Date now;
	long nowLong;

	/**
	 * GWT.create builds the asynchronous proxy, so aclServer returns at once and the result only
	 * comes through the AsyncCallback.
	 */
	private final AclServiceAsync aclService = (AclServiceAsync) GWT.create(AclService.class);

	/**
	 * This is the entry point method.
	 */
	public void onModuleLoad() 
	{
		cookieScript = Cookies.getCookie("MyCookie");
		Window.setTitle("My Place Name");

		HorizontalPanel panelHorizontal = new HorizontalPanel();
		panelHorizontal.setWidth("100%");
		panelHorizontal.setHeight("100%");

		VerticalPanel panelVert = new VerticalPanel();
		panelVert.setWidth("100%");
		panelVert.setHeight("100%");

		textArea1 = new TextArea();
		textArea2 = new TextArea();

		Button sendButton = new Button("Send Script");
		sendButton.addStyleName("sendButton");
		sendButton.setWidth("100%");

		textArea1.setWidth("98%");
		textArea2.setWidth("98%");
		textArea1.setVisibleLines(20);
		textArea2.setVisibleLines(20);

		panelHorizontal.add(textArea1);
		panelHorizontal.add(textArea2);

		panelVert.add(panelHorizontal);

		DockPanel mainPanel = new DockPanel();
		mainPanel.setHeight("100%");
		mainPanel.setWidth("100%");
		mainPanel.setSpacing(3);
		mainPanel.setHorizontalAlignment(DockPanel.ALIGN_CENTER);

		mainPanel.add(panelVert, DockPanel.CENTER);
		HorizontalPanel bottomPanel = new HorizontalPanel();
		bottomPanel.setWidth("100%");
		bottomPanel.setBorderWidth(1);
		bottomPanel.add(sendButton);
		mainPanel.add(bottomPanel,DockPanel.SOUTH);

		Button openJavaApp = new Button("Open Java Application");

		textArea1.setText(cookieScript);

		// The expiry is computed once, at page load: 24*60*60*1000 = 86,400,000 ms added to now,
		// so every save on this page expires one day after the load, not after the click.
		now = new Date();
		nowLong = now.getTime();
		nowLong += 24 * 60 * 60 * 1000; 
		now.setTime(nowLong);

		sendButton.addClickHandler(new ClickHandler()
		{

			@Override
			public void onClick(ClickEvent event) 
			{
				// The placeholder stays until a callback replaces it; because the call is
				// asynchronous, the cookie below is saved before any reply.
				textArea2.setText("Sending to ACL Server...");
				sendToServer();
				cookieScript = textArea1.getText();
				Cookies.setCookie("MyCookie", cookieScript, now);
			}

		});

		openJavaApp.addClickHandler(new ClickHandler()
		{

			@Override
			public void onClick(ClickEvent event) 
			{
				Window.open("https://appix.example/appix/start?p=60000475&n=55000824", "_blank", null);
			}

		});

		RootPanel.get().add(openJavaApp);

		RootPanel.get().add(mainPanel);

	}

	public void sendToServer() 
	{

		// Only the sent copy is trimmed; the cookie keeps the untrimmed text.
		String textToAcl = textArea1.getText().trim(); 
		aclService.aclServer(textToAcl, new AsyncCallback<String>()
		{

			@Override
			public void onFailure(Throwable caught) 
			{
				textArea2.setText("something went wrong " + caught);
			}

			@Override
			public void onSuccess(String result) 
			{
				textArea2.setText(result);
			}

		});
	}

}
