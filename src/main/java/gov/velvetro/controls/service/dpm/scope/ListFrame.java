/*
 * The constructor connects a blocking socket to the node, builds the Swing window and then starts
 * a daemon reader thread that runs run(). That thread decodes each reply and passes it to the
 * event thread, where the handle methods update rows through ListModel, or fill the request text
 * when the reply is about the selected list. Requests leave from the event thread through
 * sendRequest, which serialises use of the shared output buffers. close() is reached from the
 * window-closed event and from the end of the reader loop; the closed flag keeps an intended close
 * from being reported as a lost connection.
 */
package gov.velvetro.controls.service.dpm.scope;

import gov.velvetro.controls.service.proto.DPMScope;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The window DPMScopeMain opens for one DPM node: it connects to the node's scope port, shows
 * every list the node reports (one row each, kept current by the node's list replies) and, for
 * the selected list, its requests. Frames on the socket are a 4-byte length and the marshalled
 * DPMScope message, both ways. Closing the window closes the connection.
 */
class ListFrame extends JFrame implements DPMScope.Reply.Receiver, Runnable {

	/**
	 * State of one row, filled in piece by piece by whichever list reply arrives; a field no reply
	 * has set keeps its default of zero, false or the empty string.
	 */
	private static class ListInfo {
		final int id;
		long date;
		String hostName = "";
		String userName = "";
		String properties = "";
		int requestCount;
		int repliesPerSecond;
		int repliesPerSecondMax;
		boolean started;
		long disposedDate;
		int disposedStatus;

		ListInfo(int id) {
			this.id = id;
		}

		/**
		 * For example disposedDate 0 with started false gives "OPEN", and a nonzero disposedDate
		 * with status 3 gives "DISPOSED 3" whatever started says.
		 */
		String state() {
			if (disposedDate != 0)
				return "DISPOSED " + disposedStatus;
			return started ? "ACTIVE" : "OPEN";
		}
	}

	private final DPMInfo info;
	private final SocketChannel channel;
	/**
	 * Length header and message body, written together as one frame; both buffers are reused for
	 * every request.
	 */
	private final ByteBuffer[] obufs = new ByteBuffer[] { ByteBuffer.allocate(4), ByteBuffer.allocate(128 * 1024) };
	private final ListModel model = new ListModel();
	private final JTable table = new JTable(model);
	private final JTextArea requestText = new JTextArea();
	private final Thread reader;
	/**
	 * Set before the channel is closed, so the reader, whose blocked read then fails, can tell an
	 * intended close from a lost connection.
	 */
	private volatile boolean closed = false;

	ListFrame(DPMInfo info) throws IOException {
		this.info = info;

		// Connects in blocking mode, so a node that can't be reached throws IOException here,
		// before any window exists; finishConnect then only confirms the connection.
		channel = SocketChannel.open(new InetSocketAddress(info.hostName, info.scopePort));
		channel.finishConnect();
		channel.configureBlocking(true);
		channel.setOption(StandardSocketOptions.TCP_NODELAY, true);
		channel.setOption(StandardSocketOptions.SO_KEEPALIVE, true);

		setTitle("DPM Lists - " + info.nodeName + " (" + info.hostName + ":" + info.scopePort + ")");
		// Disposing the window fires windowClosed, which closes the socket; the reader's pending
		// read then fails and its thread ends.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				close();
			}
		});

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Acts only on the last event of a selection change; the old list's requests are
				// cleared at once, and the new ones appear when the node's reply comes back.
				if (!e.getValueIsAdjusting()) {
					final ListInfo list = selected();
					requestText.setText("");
					if (list != null)
						fetchList(list.id);
				}
			}
		});
		requestText.setEditable(false);

		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		final JButton refresh = new JButton("Refresh Requests");
		refresh.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final ListInfo list = selected();
				if (list != null)
					fetchList(list.id);
			}
		});
		buttons.add(refresh);
		final JButton dispose = new JButton("Dispose List");
		dispose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final ListInfo list = selected();
				if (list != null)
					disposeList(list.id);
			}
		});
		buttons.add(dispose);

		final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table), new JScrollPane(requestText));
		split.setResizeWeight(0.6);

		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(buttons, BorderLayout.NORTH);
		panel.add(split, BorderLayout.CENTER);
		add(panel);

		DPMScopeMain.center(this);
		setVisible(true);

		// Started last, once the window and every field the reader touches are ready; as a daemon
		// it never keeps the JVM alive.
		reader = new Thread(this, "ListFrame - " + info.nodeName);
		reader.setDaemon(true);
		reader.start();
	}

	private ListInfo selected() {
		final int row = table.getSelectedRow();
		// View and model order can differ only if a sorter is set; mapping the view row keeps the
		// ListInfo right either way.
		return row < 0 ? null : model.get(table.convertRowIndexToModel(row));
	}

	/**
	 * One length-prefixed frame in a single gathering write; synchronized since the buffers are
	 * shared.
	 */
	synchronized void sendRequest(DPMScope.Request req) throws IOException {
		// The body is marshalled first because the header must carry its length; a request of 10
		// bytes goes out as 0,0,0,10 followed by those 10 bytes.
		obufs[0].clear();
		obufs[1].clear();
		req.marshal(obufs[1]).flip();
		obufs[0].putInt(obufs[1].remaining()).flip();
		channel.write(obufs);
	}

	/**
	 * Only sends the request; the answer returns later through the reader as a Requests or
	 * SettingRequests reply. A failure to send is printed and dropped.
	 */
	void fetchList(int id) {
		try {
			final DPMScope.Request.List req = new DPMScope.Request.List();
			req.id = id;
			sendRequest(req);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void disposeList(int id) {
		try {
			final DPMScope.Request.DisposeList req = new DPMScope.Request.DisposeList();
			req.id = id;
			sendRequest(req);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs from windowClosed and again when the reader ends; closing an already closed channel
	 * does nothing.
	 */
	void close() {
		closed = true;
		try {
			channel.close();
		} catch (Exception ignore) {
		}
	}

	@Override
	public void run() {
		// Each frame must fit in 128 KiB: a size beyond the capacity, or a negative one, makes
		// limit() throw and ends the reader as a lost connection would.
		final ByteBuffer ibuf = ByteBuffer.allocate(128 * 1024);

		try {
			for (;;) {
				// Reads exactly four length bytes, looping because one read may return fewer; -1
				// means the node closed the socket.
				ibuf.clear().limit(Integer.BYTES);
				while (ibuf.remaining() != 0)
					if (channel.read(ibuf) == -1)
						throw new IOException("connection closed by " + info.nodeName);

				ibuf.flip();
				final int size = ibuf.getInt();

				ibuf.clear().limit(size);
				while (ibuf.remaining() != 0)
					if (channel.read(ibuf) == -1)
						throw new IOException("connection closed by " + info.nodeName);

				ibuf.flip();
				// Decoding happens here on the reader thread, so ibuf is free for the next frame;
				// only the decoded reply crosses to the event thread.
				final DPMScope.Reply reply = DPMScope.Reply.unmarshal(ibuf);

				// Table and text are Swing state: every reply is applied on the event thread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						reply.deliverTo(ListFrame.this);
					}
				});
			}
		} catch (Exception ex) {
			// After close() the failure is expected and nothing is shown; otherwise the trace is
			// printed and the title gets " - DISCONNECTED" on the event thread.
			if (!closed) {
				ex.printStackTrace();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						setTitle(getTitle() + " - DISCONNECTED");
					}
				});
			}
		}
		close();
	}

	/**
	 * Space-separated: {"A", "B"} gives "A B", and an empty array gives "".
	 */
	private static String join(String[] values) {
		final StringBuilder sb = new StringBuilder();
		for (String v : values)
			sb.append(v).append(' ');
		return sb.toString().trim();
	}

	private static String toDrf(DPMScope.DrfRequest r) {
		// For example name "M:OUTTMP", property "READING", offset 0, length 4 and event "I" give
		// "M:OUTTMP.READING{0:4}.RAW@I".
		return String.format("%s.%s{%d:%d}.RAW@%s", r.name, r.property, r.offset, r.length, r.event);
	}

	private void showRequests(int id, String kind, DPMScope.DrfRequest[] requests) {
		final ListInfo list = selected();
		// A reply for a list that is no longer selected is dropped, so a late answer can't
		// overwrite the text of the list now shown.
		if (list == null || list.id != id)
			return;

		final StringBuilder sb = new StringBuilder();
		// Ids print as four hex digits: id 26 with two requests gives "List 001a - 2 REQUESTS".
		sb.append(String.format("List %04x - %d %s%n", id, requests.length, kind));
		int ordinal = 1;
		for (DPMScope.DrfRequest r : requests)
			sb.append(String.format("%4d  %-12d %s%n", ordinal++, r.refId, toDrf(r)));
		requestText.setText(sb.toString());
		requestText.setCaretPosition(0);
	}

	@Override
	public void handle(DPMScope.Reply.List reply) {
		// getOrAdd makes a row for an unseen id, so a list first heard of through any reply still
		// gets one.
		final ListInfo list = model.getOrAdd(reply.id);
		list.date = reply.date;
		list.hostName = reply.hostName;
		list.userName = reply.userName;
		list.properties = join(reply.properties);
		list.requestCount = reply.requestCount;
		list.repliesPerSecond = reply.repliesPerSecond;
		list.repliesPerSecondMax = reply.repliesPerSecondMax;
		list.disposedDate = reply.disposedDate;
		list.disposedStatus = reply.disposedStatus;
		model.changed(list);
	}

	@Override
	public void handle(DPMScope.Reply.ListOpened reply) {
		final ListInfo list = model.getOrAdd(reply.id);
		list.date = reply.date;
		model.changed(list);
	}

	@Override
	public void handle(DPMScope.Reply.ListStarted reply) {
		final ListInfo list = model.getOrAdd(reply.id);
		list.started = true;
		list.requestCount = reply.requestCount;
		model.changed(list);
	}

	@Override
	public void handle(DPMScope.Reply.ListSettingsStarted reply) {
		final ListInfo list = model.getOrAdd(reply.id);
		list.requestCount = reply.requestCount;
		model.changed(list);
	}

	@Override
	public void handle(DPMScope.Reply.ListSettingsComplete reply) {
	}

	@Override
	public void handle(DPMScope.Reply.ListProperties reply) {
		final ListInfo list = model.getOrAdd(reply.id);
		list.properties = join(reply.properties);
		model.changed(list);
	}

	@Override
	public void handle(DPMScope.Reply.ListHost reply) {
		final ListInfo list = model.getOrAdd(reply.id);
		list.hostName = reply.hostName;
		model.changed(list);
	}

	@Override
	public void handle(DPMScope.Reply.ListUser reply) {
		final ListInfo list = model.getOrAdd(reply.id);
		list.userName = reply.userName;
		model.changed(list);
	}

	@Override
	public void handle(DPMScope.Reply.ListReplyCount reply) {
		final ListInfo list = model.getOrAdd(reply.id);
		list.repliesPerSecond = reply.repliesPerSecond;
		list.repliesPerSecondMax = reply.repliesPerSecondMax;
		model.changed(list);
	}

	/**
	 * The row stays in the table; only its state column turns to DISPOSED.
	 */
	@Override
	public void handle(DPMScope.Reply.ListDisposed reply) {
		final ListInfo list = model.getOrAdd(reply.id);
		list.disposedDate = reply.date;
		list.disposedStatus = reply.status;
		model.changed(list);
	}

	@Override
	public void handle(DPMScope.Reply.Requests reply) {
		showRequests(reply.id, "REQUESTS", reply.requests);
	}

	@Override
	public void handle(DPMScope.Reply.SettingRequests reply) {
		showRequests(reply.id, "SETTING REQUESTS", reply.requests);
	}

	/**
	 * These replies carry nothing this window shows; they are accepted and dropped.
	 */
	@Override
	public void handle(DPMScope.Reply.DisposeList reply) {
	}

	@Override
	public void handle(DPMScope.Reply.Restart reply) {
	}

	@Override
	public void handle(DPMScope.Reply.SetLogLevel reply) {
	}

	@Override
	public void handle(DPMScope.Reply.DumpPools reply) {
	}

	@Override
	public void handle(DPMScope.Reply.ServiceDiscovery reply) {
	}

	/**
	 * One row per list id, in the order the node first reported them. Used on the event thread
	 * only.
	 */
	private static class ListModel extends AbstractTableModel {
		private final String[] columnNames = new String[] {
			"List", "State", "Opened", "Host", "User", "Requests", "Replies/Second", "Max Replies/Second", "Properties" };
		/**
		 * A row index equals the position in this list; rows are never removed, so an index stays
		 * valid for the window's life.
		 */
		private final ArrayList<ListInfo> lists = new ArrayList<>();

		ListInfo get(int row) {
			return lists.get(row);
		}

		/**
		 * Linear search by id; a new id is appended and announced as an inserted row before the
		 * caller fills it and calls changed().
		 */
		ListInfo getOrAdd(int id) {
			for (ListInfo list : lists)
				if (list.id == id)
					return list;
			final ListInfo list = new ListInfo(id);
			lists.add(list);
			fireTableRowsInserted(lists.size() - 1, lists.size() - 1);
			return list;
		}

		void changed(ListInfo list) {
			final int row = lists.indexOf(list);
			if (row >= 0)
				fireTableRowsUpdated(row, row);
		}

		@Override
		public String getColumnName(int col) {
			return columnNames[col];
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public int getRowCount() {
			return lists.size();
		}

		@Override
		public Object getValueAt(int row, int col) {
			final ListInfo list = lists.get(row);
			switch (col) {
				case 0: return String.format("%04x", list.id);
				case 1: return list.state();
				// A date of 0 means no opening date has been reported yet and shows as an empty
				// cell.
				case 2: return list.date == 0 ? "" : DPMScopeMain.dateFormat.format(new Date(list.date));
				case 3: return list.hostName;
				case 4: return list.userName;
				case 5: return list.requestCount;
				case 6: return list.repliesPerSecond;
				case 7: return list.repliesPerSecondMax;
				case 8: return list.properties;
				default: return "-";
			}
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}
	}
}
