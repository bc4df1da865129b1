/*
 * Once a client download completes, walks every downloaded device and attaches an observer chosen
 * by byte 6 of its SSDN and its property index. Read observers fill reading data just before it is
 * returned, using slot values, reply text or log text from the one AclServer this instance
 * creates. Setting observers turn user settings into server requests or a new download. Nothing is
 * attached until clientDownloadComplete is called with true.
 */
package gov.velvetro.controls.daq.oac.clients.acldev;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientService;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Acldev extends OpenAccessClientStub {

	/**
	 * Same values as the literal cases of the switch on SSDN byte 6 in clientDownloadComplete.
	 */
	public static final int RESET_DEVICE = 1;
	public static final int SLOT_DEVICE = 2;
	public static final int REPLY_DEVICE = 3;
	public static final int LOG_DEVICE = 4;
	
	private final AclServer server;
	
	public Acldev(OpenAccessClient client) {
		super(client);
		this.server = new AclServer();
	}

	/**
	 * Each call builds a new instance, and so a new server, for the host client named ACLDEV.
	 */
	public static Acldev getAcldev() {
		return new Acldev(OpenAccessHost.getClient("ACLDEV"));
	}

	public void clientDownloadComplete(boolean isComplete) {
		pln("clientDownloadComplete : " + isComplete);
		if (!isComplete) return;
		for (WhatDaq daq : query()) {
			final int propertyIndex = daq.getPropertyIndex();
			final byte[] ssdn = daq.getSSDN();
			// Values other than 1 to 4 get no observer, and each kind needs a set property index,
			// for example 3 for reset and 12 for slot.
			switch(ssdn[6]) {
			case 1: // reset
				if (propertyIndex == 3) 
					addResetObserver(daq.getDeviceName(),propertyIndex);
				continue;
			case 2: // slot
				if (propertyIndex == 12) 
					addReadingSlotObserver(daq.getDeviceName(),propertyIndex);
				continue;
			case 3: // reply
				// The select byte is registered with the server before the property check, so even
				// property indexes other than 12 and 13 add it.
				final byte select = ssdn[7];
				server.addSelect(select);
				if (propertyIndex == 12) 
					addReadingReplyObserver(daq.getDeviceName(),select,propertyIndex);
				else if (propertyIndex == 13) 
					addSettingRequestObserver(daq.getDeviceName(),select,propertyIndex);
				continue;
			case 4: // log
				if (propertyIndex == 12) 
					addReadingLogObserver(daq.getDeviceName(),propertyIndex);
				continue;
			}
		}
	}
	
	/**
	 * An exception while iterating is swallowed, and the devices gathered so far, possibly none,
	 * are returned.
	 */
	private List<WhatDaq> query() {
		final List<WhatDaq> list = new LinkedList<WhatDaq>();
		try {
			for (Iterator it = getClientRepository().getClientDataEntries(); it.hasNext(); )
				list.add(((OpenAccessClientData)it.next()).getDevice());
		}
		catch (Exception e) {}
		return list;
	}
	
	/**
	 * Each add method attaches one new observer to the device's client data for that property;
	 * failures are only printed, leaving the device without it.
	 */
	private void addResetObserver(String deviceName,int propertyIndex) {
		try { 
			final ResetObserver ro = new ResetObserver(getClientRepository().getClientStub());
			getClientRepository().getClientData(deviceName,propertyIndex).addObserver(ro);
		}
		catch (Exception e) { pln(e.toString()); }
	}

	private void addReadingSlotObserver(String deviceName,int propertyIndex) {
		try { 
			final ReadingSlotObserver so = new ReadingSlotObserver(deviceName,server,getClientRepository());
			getClientRepository().getClientData(deviceName,propertyIndex).addObserver(so);
		}
		catch (Exception e) { pln(e.toString()); }
	}

	private void addReadingReplyObserver(String deviceName,int select,int propertyIndex) {
		try { 
			final ReadingReplyObserver ro = new ReadingReplyObserver(deviceName,select,server);
			getClientRepository().getClientData(deviceName,propertyIndex).addObserver(ro);
		}
		catch (Exception e) { pln(e.toString()); }
	}

	private void addSettingRequestObserver(String deviceName,int select,int propertyIndex) {
		try { 
			final SettingRequestObserver so = new SettingRequestObserver(deviceName,select,server);
			getClientRepository().getClientData(deviceName,propertyIndex).addObserver(so);
		}
		catch (Exception e) { pln(e.toString()); }
	}

	private void addReadingLogObserver(String deviceName,int propertyIndex) {
		try { 
			final ReadingLogObserver lo = new ReadingLogObserver(deviceName,server);
			getClientRepository().getClientData(deviceName,propertyIndex).addObserver(lo);
		}
		catch (Exception e) { pln(e.toString()); }
	}
	
	public class ReadingSlotObserver implements BeforeReadObserver {
		private final String deviceName;
		private final OpenAccessClientDataRepository repository;
		private final AclServer server;
		public ReadingSlotObserver(String deviceName,AclServer server,OpenAccessClientDataRepository repository) {
			this.deviceName = deviceName;
			this.server = server;
			this.repository = repository;
		}
		public int beforeReturningData(DataEvent event,OpenAccessClientData targetData,WhatDaq daq,int status,Date timestamp) {
			try {
				final int propertyIndex = daq.getPropertyIndex();
				final int offset = daq.getOffset();
				// Offsets count 4-byte units, so offset 8 means slot 2 and gets the server's next
				// value for slot 2; offset 0 writes the configuration into slot 0.
				final int slot = offset / 4;
				int i = (offset == 0) ? server.getConfiguration() : server.getNextSlot(slot);
				((OpenAccessClientReadingSettingData)repository.getClientData(deviceName,propertyIndex))
					.putScaled(slot,i);
			}
			catch (Exception e) { pln(e.toString());}
			// Errors are printed and the incoming status passes through unchanged.
			return status;
		}
	}
	
	public class ReadingReplyObserver implements BeforeReadObserver {
		private final String deviceName;
		private final int select;
		private final AclServer server;
		public ReadingReplyObserver(String deviceName,int select,AclServer server) {
			this.deviceName = deviceName;
			this.select = select;
			this.server = server;
		}
		public int beforeReturningData(DataEvent event,OpenAccessClientData targetData,WhatDaq daq,int status,Date timestamp) {
			try {
				final int offset = daq.getOffset();
				// Offset 0 or below, or any length but 4096, leaves the data as it is.
				if ((offset <= 0) || (daq.getLength() != 4096)) return status;
				// The reply index is half the offset, so offset 6 asks for reply 3.
				byte[] bytes = fill(server.getReply(select,offset/2).getBytes(),4096);
				targetData.setData(true,0,offset,bytes,timestamp,false);
			}
			catch (Exception e) { pln(e.toString()); }
			return status;
		}
		/**
		 * Copies at most requiredLength bytes and pads the rest with ASCII spaces: 10 input bytes
		 * for 4096 give 10 bytes then 4086 spaces.
		 */
		private byte[] fill(byte[] b1,int requiredLength) {
			byte[] b2 = new byte[requiredLength];
			System.arraycopy(b1,0, b2,0, Math.min(requiredLength, b1.length));
			for (int i=b1.length; i<requiredLength; i++) b2[i] = (byte) 0x20;
			return b2;
		}
	}
	
	/**
	 * Decodes each setting as an AclRequest and dispatches on its mode: 1 sends, 2 completes, 3
	 * cancels one and 4 cancels all requests for its aclID; any other mode does nothing.
	 */
	public class SettingRequestObserver implements AfterUserSettingObserver {
		private final String deviceName;
		private final int select;
		private final AclServer server;
		public SettingRequestObserver(String deviceName,int select,AclServer server) {
			this.deviceName = deviceName;
			this.select = select; 
			this.server = server;
		}
		public int afterUserSettingData(OpenAccessClientData targetData, WhatDaq daq, int status, 
				int bytesInData, byte[] data, Date timestamp) 
		{
			try {
				// The setting's byte count is what the server receives as the offset.
				final int offset = bytesInData / 1;
				final AclRequest request = new AclRequest();
				request.expand(data);
				if (request.mode == 1)
					server.sendRequest(select,offset,request);
				else if (request.mode == 2)
					server.completeRequest(request.aclID,select,offset);
				else if (request.mode == 3)
					server.cancelRequest(request.aclID,select,offset);
				else if (request.mode == 4)
					server.cancelAllRequests(request.aclID);
			}
			catch (Exception e) { status = -1; }
			// Any exception, including a failed decode, makes the result -1 instead of the given
			// status.
			return status;
		}
	}
	
	/**
	 * A reset setting asks the client's service for an additional download.
	 */
	public class ResetObserver implements AfterUserSettingObserver {
		private final OpenAccessClientStub stub;
		public ResetObserver(OpenAccessClientStub stub) { this.stub = stub; }
		public int afterUserSettingData(OpenAccessClientData targetData, WhatDaq daq, int status, 
				int bytesInData, byte[] data, Date timestamp) 
		{
			try {
				pln("Reset : ISSUED : " + stub.getClient().isUnderTest());
				stub.getClientDownloadSource();
				final OpenAccessClientService ocs = OpenAccessClientService.getOpenAccessClientService(stub.getClient());
				ocs.additionalDownload(null, true);
			}
			catch (Exception e) { status = -1; }
			// A failure anywhere in the reset path returns -1.
			return status;
		}
	}
	
	public class ReadingLogObserver implements BeforeReadObserver {
		private final String deviceName;
		private final AclServer server;
		public ReadingLogObserver(String deviceName,AclServer server) {
			this.deviceName = deviceName;
			this.server = server;
		}
		public int beforeReturningData(DataEvent event,OpenAccessClientData targetData,WhatDaq daq,int status,Date timestamp) {
			try {
				final int n = 2;
				final int offset = daq.getOffset();
				if ((offset < 0) || (daq.getLength() != 4096)) return status;
				// With n = 2 each offset step moves 2048 characters, so offset 1 starts at
				// character 2048; a start at or past the log's end yields a page of spaces.
				final int start = offset * 4096 / n;
				final String log = server.getLog();
				String s = ((start < log.length()) ? log.substring(start) : "");
				final byte[] bytes = fill(s.getBytes(),4096);
				targetData.setData(true,0,offset,bytes,timestamp,false);
			}
			catch (Exception e) { pln(e.toString()); }
			return status;
		}
		private byte[] fill(byte[] b1,int requiredLength) {
			byte[] b2 = new byte[requiredLength];
			System.arraycopy(b1,0, b2,0, Math.min(requiredLength, b1.length));
			for (int i=b1.length; i<requiredLength; i++) b2[i] = (byte) 0x20;
			return b2;
		}
	}
	
	/**
	 * Static, so the nested observers share the same plain standard-output logging.
	 */
	public static void pln(String s) {
		System.out.println(s);
	}

}
