package gov.velvetro.controls.webapps.controlsmanager;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

   public class ControlsManager extends HttpServlet {
	ExitThread et = null;

        //-----------------------------------------------------------------
	/**
	  *  Called to start this Servlet.
	  *
	  * @param  config          servlet configuration
	  * @exception  ServletException
	  */
	//-----------------------------------------------------------------
        public void init(ServletConfig config) throws ServletException {

		et = new ExitThread();
        }

	//-----------------------------------------------------------------
	/**
	  *  Called when this Servlet shuts down.
	  */
	//-----------------------------------------------------------------
	public void destroy() { 
		try {
			et.start();
		} catch (Exception e) {
			System.out.println("In destroy caught");
			e.printStackTrace();
		}
	}

	//-----------------------------------------------------------------
	/**
	  *      Called to actually do the required action from a call
	  *	  to this servlet
	  *   
	  * @param  action	The action to do
	  * @param  out 	The response stream connected to the client
	  * @exception  IOException
	  */
	//-----------------------------------------------------------------
	public void doAction(String action, ServletOutputStream out)
			throws IOException {
	}

	//-----------------------------------------------------------------
	/**
	  *	Called when this servlet receives a GET.
	  *
	  * @param  request	the GET request
	  * @param  response	HttpservletReponse to be returned
	  * @exception  ServletException
	  * @exception  IOException
	  */
	//-----------------------------------------------------------------
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			   throws ServletException, IOException {

		String action = "";

		response.setContentType("text/html");
		ServletOutputStream out = response.getOutputStream();

		String query  = request.getQueryString();
		if(query == null ) {
			showMessage("Not going to do anything",out);
		} else {
			Hashtable h   = HttpUtils.parseQueryString( query );
			if(h.containsKey("action")) {
				String a[] = (String [])h.get("action");
				action = a[0];
			}
			if((action == null ) || (action.equals(""))) {
				showMessage("Not going to do anything",out);
			} else {
				doAction(action,out);
			}
		}
	}
	//-----------------------------------------------------------------
	/**
	  *      Writes a message to the client.
	  *   
	  * @param  message	The message to show
	  * @param  out 	The response stream connected to the client
	  * @exception  IOException
	  */
	//-----------------------------------------------------------------
	public void showMessage(String message, ServletOutputStream out)
			throws IOException {
		out.println("<h2>Message</h2>");
		out.println(message);
	}

	class ExitThread extends Thread {

		boolean run = false;

		ExitThread() {
			run = true;
		}

		public void run() {
			while(run) {
				try {
					System.out.println("Sleep in exit");
					Thread.sleep((long)(10000));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				run = false;
				System.out.println("exit !!!!");
				System.exit(10);
			}
		}
	}
}
