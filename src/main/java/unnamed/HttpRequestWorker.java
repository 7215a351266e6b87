package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.telvetor.util.UrlEncoder;

/**
 * Serves queued Events on a single thread, which the constructor starts at once.
 */
public class HttpRequestWorker implements Runnable {
	private boolean stopped = false;


	private int jsonLength, bytesReceived;

	private int retryCount;

	private NodeQueue queue;

	/**
	 * Creates the worker and starts its thread.
	 */
	public HttpRequestWorker() {
		queue = new NodeQueue();
		new Thread(this).start();
	}

	public void run() {
		// Requests still queued when stop() runs are never processed.
		while (!stopped) {
			Event request = null;
			// The queue is the lock for both enqueue and stop. A request is processed outside the
			// lock, so enqueue is not blocked during network I/O.
			synchronized (queue) {
				if (queue.size() > 0) {
					request = queue.dequeue();
				} else {
					try {
						queue.wait();
					} catch (Exception ie) {
					    System.err.println("Error in queue waiting: " + ie.getMessage());
					    ie.printStackTrace();
					}
				}
			}

			if (request != null)
				processRequest(request);
		}
	}
	
	/**
	 * Queues a request for the worker thread. Returns <code>false</code> once
	 * the worker has been stopped.
	 */
	public final boolean enqueue(Event request) {
		synchronized (queue) {
			// Checked under the same lock as stop(), so nothing is queued after stopping.
			if (!stopped) {
				queue.enqueue(request);
				queue.notify();
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets the stopped flag so that the request processing loop exits.
	 */
	public final void stop() {
		synchronized (queue) {
			System.err.println("Stop the HttpRequestWorker");
			stopped = true;
			// Wakes a waiting worker so it sees the stopped flag.
			queue.notify();
		}
	}

	/**
	 * Processes a request taken off the queue: sends it over the network and
	 * reports the response or the failure to the request, unless it was
	 * canceled.
	 * 
	 * @param request the request whose data is being fetched/requested.
	 */
	protected void processRequest(Event request){
	   
		System.err.println("Process Request: " + request.queryString);
		if (request.canceled)
			return;
		
		System.err.println("get from net");

		
		System.err.println("request = " + request.queryString);

		System.err.println("send request");
		ElementData data = sendHttpRequest(request);
		
		// A null result means the request was canceled or the fetch failed. A canceled request
		// never gets a callback.
		if (data == null) {
			if (!request.canceled)
				request.fail();
			return;
		}

		if(data.getData() != null){
		    String dataAsString = new String(data.getData(), 0, data.getData().length);
		    System.err.println("response = " + dataAsString);
		}
		
		if (request.canceled)
			return;

		// Only status 200 with a body counts as a response.
		if (request.status == HttpConnection.HTTP_OK && data.getData() != null) {
			request.onResponse(data);
		}
		else
			request.fail();
	}

	/**
	 * Posts the request, retrying once when no successful response with data
	 * arrives. The request status is 0 for an unexpected error, 1 for an I/O
	 * error, 2 for a security error and 3 when canceled during I/O, otherwise
	 * the HTTP response code.
	 */
	public final ElementData sendHttpRequest(Event request) {
		HttpConnection connection = null;
		InputStream inStream = null;
		OutputStream outStream = null;
		retryCount = 0;
		byte[] byteData = null;
		ElementData data = null;
		String finalURL = request.url;

		int responseCode = HttpConnection.HTTP_OK;

		// The params go into the query string and are also written as the POST body.
		if (request.queryString != null && request.queryString.length() > 0) {
			finalURL += "?" + UrlEncoder.encode(request.queryString);
			System.out.println("url = " + finalURL);
		}

		// At most two attempts. The status left on the request is the last attempt's.
		while (retryCount < 2) {
			try {
				// Returning inside try still runs finally, which records the status and closes the
				// streams.
				if (request.canceled) {
					return null;
				}

				// Open the connection for POST
				connection = (HttpConnection) Connector.open(finalURL,
						Connector.READ_WRITE, true);
				connection.setRequestMethod(HttpConnection.POST);

				if (request.canceled) {
					return null;
				}

				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");

				// add the request headers
				Hashtable headers = request.getHeaders();

				if (headers != null) {
					Enumeration requestHeaders = headers.keys();
					String headerName = null, headerValue = null;
					while (requestHeaders.hasMoreElements()) {
						headerName = (String) requestHeaders.nextElement();
						headerValue = (String) headers.get(headerName);
						connection.setRequestProperty(headerName, headerValue);
					}
				}

				outStream = connection.openOutputStream();
				if (request.queryString != null)
					outStream.write(request.queryString.getBytes("UTF-8"));

				if (request.canceled) {
					return null;
				}

				responseCode = connection.getResponseCode();

				if (request.canceled) {
					return null;
				}

				jsonLength = connection.getHeaderFieldInt("json-length",
						-1);
				int length = (int) connection.getLength();

				inStream = connection.openInputStream();
				if (length > 0) {
					int bytesRead = 0;
					int offset = 0;
					// With a known length, the body is read in chunks of up to 2000 bytes.
					// The listener's progress runs after each read and cancellation is checked.
					byte[] chunk = new byte[Math.min(length, 2000)];
					ByteArrayOutputStream received = new ByteArrayOutputStream(chunk.length);
					while (offset != length && bytesRead != -1) {
						bytesRead = inStream.read(chunk, 0,
								Math.min(chunk.length, length - offset));
						if (bytesRead > 0) {
							received.write(chunk, 0, bytesRead);
							offset += bytesRead;
						}

						request.listener.progress();
						if (request.canceled) {
							return null;
						}
					}
					byteData = received.toByteArray();
				}
				else {
					// With no length, at most 2000 bytes are kept.
					int bytesRead = 0;
					int read;
					byteData = new byte[2000];
					while ((read = inStream.read()) != -1
							&& bytesRead < byteData.length) {
						byteData[bytesRead++] = (byte) read;
					}

					byte[] copy = new byte[bytesRead];
					for (int j = 0; j < bytesRead; ++j) {
						copy[j] = byteData[j];
					}
					byteData = copy;
				}

				if (!request.canceled) {
					// Add the bytes received to the total bytes
					// received for this loader.
					bytesReceived += byteData.length;

					data = new ElementData(byteData, request.requestNumber);
					// -1 when the response has no json-length header.
					data.setJsonLength(jsonLength);
					
					// Add headers to the data object.
					for (int i = 0; i < Short.MAX_VALUE; ++i) {
						String headerName = connection.getHeaderFieldKey(i);
						String headerValue = connection.getHeaderField(i);
						if (headerName == null || headerValue == null) {
							break;
						}

						if (data.headers == null) {
							data.headers = new Hashtable();
						}
						data.headers
								.put(headerName.toLowerCase(), headerValue);
					}
				}
			} catch (SecurityException se) {
				responseCode = 2;
			} catch (IOException ioe) {
				if(request.canceled){
					responseCode = 3;
				}else {
					responseCode = 1;
				}
				
				ioe.printStackTrace();
			} catch (Exception e) {
				responseCode = 0;
			} finally {
				request.status = responseCode;
				try {
					if (outStream != null)
						outStream.close();
					if (inStream != null)
						inStream.close();
					if (connection != null)
						connection.close();
				} catch (Exception e) {
				}
			}

			// Anything other than a 200 with a non-empty body triggers the retry.
			if (responseCode == HttpConnection.HTTP_OK && byteData != null
					&& byteData.length > 0)
				break;

			retryCount++;
		}

		if (request.canceled)
			return null;
		return data;
	}
}
