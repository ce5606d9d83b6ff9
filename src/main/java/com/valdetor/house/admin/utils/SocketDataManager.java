/*
 * Sends JSON commands to a device over plain TCP and passes the device's replies to a registered
 * listener on the thread that owns the Handler. Each request builder puts a "type" and its fields
 * into a map or JSONObject and hands it to sendData. sendData adds a random token, starts a local
 * ServerSocket thread once, and runs senderData on a new thread. senderData and each receiver
 * thread collect the lines framed by the response markers and post them as a what=2 Message, which
 * the handler forwards to soceketToDataInterface.responseSendData. The static flags and remotePort
 * are shared with the server loop; stopSocket clears them so a later sendData starts a fresh
 * server.
 */
package com.valdetor.house.admin.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valdetor.house.admin.interfaces.SoceketToDataInterface;
import com.valdetor.house.admin.interfaces.SocketToWebInterface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketDataManager {
	
	public static final String SIMULATE_SERVICE_URL_PREFIX = "https://service.example/house/";

	public static final String LockResponseType = "LockResponseType";
	public static final String LockResponseBody = "LockResponseBody";
	public static final String LockRequestURL = "LockRequestUR  L";
	
	public static final String GetRemoteFileResponse = "GetRemoteFileResponse";

	public static final String GetLockInfoResponse = "GetLockInfoResponse";
	public static final String ModifyLockNameResponse = "ModifyLockNameResponse";
	public static final String ModifyLockWifiResponse = "ModifyLockWifiResponse";
	public static final String GetRouterWifiListResponse = "GetRouterWifiListResponse";
	public static final String ModifyRouterWifiResponse = "ModifyRouterWifiResponse";
	
	/**
	 * Created on the first getInstance call and kept for the life of the process; the Handler
	 * field is built at that moment too.
	 */
	private static SocketDataManager instance = null;
	
	private SoceketToDataInterface soceketToDataInterface;
	
	private SocketToWebInterface socketToWebInterface;
	
	public boolean isChangePort = true;
	
	/**
	 * Written by sendData and stopSocket and read by the server thread's loop, so volatile makes
	 * each change visible there without locking.
	 */
	public static volatile boolean isConnentSocket = false;
	public static volatile boolean forceEnd = false;
	
	/**
	 * Zero means unset: senderData and socketServersConnent replace it with 3178. If it is set to
	 * 5000, requests go to device port 5000 while the local server still binds 3178.
	 */
	public static int remotePort = 0;
	private static final int port = 3178;

    /**
     * Target used whenever a null url is passed; the "house.terminal" system property overrides
     * the default.
     */
    public static String wifiIp = System.getProperty("house.terminal", "192.168.4.1");

    private SocketDataManager() {

	}
	
	public static SocketDataManager getInstance() {
		if (instance == null) {
			instance = new SocketDataManager();
		}
		return instance;
	}
	
	/**
	 * Writes a token into the caller's map, then the JSON overload puts a fresh random token, so
	 * the one sent differs from the one left in the map.
	 */
	public void sendData(String url, Map<String, String> sendMap) {
		sendMap.put("token", "" + (new Random()).nextInt());
		sendData(url, new JSONObject(sendMap));
	}
	
	/**
	 * Null means no server has been started since creation or the last stopSocket; sendData tests
	 * it to start exactly one server thread.
	 */
	private Thread serverThread;
	/**
	 * Set on the server thread and closed from stopSocket on another thread, hence volatile.
	 */
	private volatile ServerSocket serverSocket;
	public void sendData(String url, JSONObject json) {
        // Start the local server that receives the device's replies, once
        if (serverThread == null) {
            // Flags are set before the thread starts, so the loop's first check already sees a
            // running state.
            isConnentSocket = true;
            forceEnd = false;
            serverThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    socketServersConnent();
                }
            });
            serverThread.start();
        }
		final String remoteAddress;
		if(url == null) {
            remoteAddress = wifiIp;
        }else {
            remoteAddress = url;
        }
		try {
			json.put("token", "" + (new Random()).nextInt());
		} catch (JSONException e) {
			e.printStackTrace();
		}
        // Serializing here, on the caller's thread, gives the worker a fixed string even if json
        // is changed after this call returns.
        final String requestStr = json.toString();
		// senderData blocks on connect and reads, so each request gets its own thread and the
		// caller never waits.
		Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                senderData(remoteAddress, requestStr);
            }
        });
        thread.start();
	}
    /**
     * Clearing serverThread lets the next sendData start a new server on the freed port.
     */
    public void stopSocket(){
        isConnentSocket = false;
        forceEnd = true;
        serverThread = null;
        // Closing the server socket ends its blocked accept and frees the port for the next start
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * Expects result to be JSON whose "data" string holds a raw HTTP response. For data "HTTP/1.0
	 * 200 OK\r\n\r\n{}" it returns "{}". It returns null when data is absent, has no blank line,
	 * or result is not JSON.
	 */
	public static String getRemoteFileResponseBody(String result) {
		String responseBody = null;
		JSONObject json = null;
		try {
			json = new JSONObject(result);
			if(!json.isNull("data")) {
				String data = (String) json.get("data");
				// The body follows the blank line that ends the HTTP headers
				int i1 = data.indexOf("\r\n\r\n");
				if (i1 != -1) {
					responseBody = data.substring(i1 + 4);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseBody;
	}

	public void setSocketToWebInterface(SocketToWebInterface socketToWebInterface) {
		this.socketToWebInterface = socketToWebInterface;
	}
	
	
	public void setSoceketToDataInterface(SoceketToDataInterface soceketToDataInterface) {
		this.soceketToDataInterface = soceketToDataInterface;
	}

	/** Drops the listener if it is still the one set, so a finished screen is neither kept nor called. */
	public void removeSoceketToDataInterface(SoceketToDataInterface soceketToDataInterface) {
		// Compared by reference, so a listener registered later by another screen is left in
		// place.
		if (this.soceketToDataInterface == soceketToDataInterface) {
			this.soceketToDataInterface = null;
		}
	}

	public void getDeviceInfo(String url) {
		Map<String, String> mapobj = new HashMap<>();
		mapobj.put("type", "getInfo");
		sendData(url, mapobj);
	}
	
	public void changeSecret(String url, String secret) {
		final Map<String, String> mapobj = new HashMap<>();
		mapobj.put("type", "changeSecret");
		// A null secret is sent as an empty string.
		mapobj.put("secret", (secret == null ? "" : secret));
		sendData(url, mapobj);
	}

	public void modifyDeviceName(String url, String deviceName) {
		final Map<String, String> mapobj = new HashMap<>();
		mapobj.put("type", "changeName");
		mapobj.put("name", deviceName);
		sendData(url, mapobj);
	}

	public void modifyDeviceWifi(String url, String wifiName, String password) {
		final Map<String, String> mapobj = new HashMap<>();
		mapobj.put("type", "changeWifi");
		mapobj.put("ssid", wifiName);
		mapobj.put("password", password);
		sendData(url, mapobj);
	}

	public void getRouterWifiList(String url) {
		final Map<String, String> mapobj = new HashMap<>();
		mapobj.put("type", "getRouterList");
		sendData(url, mapobj);
	}
	
	public void modifyRouterWifi(String url, String wifiName, String password, String wifiMac) {
		final Map<String, String> mapobj = new HashMap<>();
		mapobj.put("type", "changeRouter");
		mapobj.put("ssid", wifiName);
		mapobj.put("password", password);
		mapobj.put("mac", wifiMac);
		sendData(url, mapobj);
	}
	
     
    /**
     * Asks the device to fetch an HTTP URL: a raw HTTP/1.0 request is built into "data", with host
     * and port parsed from remoteUrl, and sent to wifiIp. For a malformed URL the JSON still goes
     * out with type, method and url, but no host, port or data.
     */
    public void getRemoteFile(String requestMethod, String remoteUrl, HashMap<String, String> postValues) {
    	JSONObject remoteFileParamsJsonObject = new JSONObject();
		try {
			remoteFileParamsJsonObject.put("type", "getRemoteFile");
			remoteFileParamsJsonObject.put("method", requestMethod);
			remoteFileParamsJsonObject.put("url", remoteUrl);
			try {
				URL url = new URL(remoteUrl);

				String host = url.getHost();
				int port = url.getPort();
				String file = url.getFile();
				
				remoteFileParamsJsonObject.put("host", host);
				// URL.getPort returns -1 when the URL names no port, so 80 is used.
				if(port < 0) {
					port = 80;
				}
				remoteFileParamsJsonObject.put("port", port);
				
				// Any method other than POST, compared case-insensitively, builds a GET.
				if (requestMethod.equalsIgnoreCase("POST")) {
    				JSONObject postValuePair = new JSONObject();
					String param = "";
					Iterator<Map.Entry<String, String>> it = postValues.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, String> entry = it.next();
						String name = entry.getKey();
						String value = entry.getValue();
						// Entries with null values are left out of both postValues and the form
						// string. For {a:"1 2", b:"x"} the form string is "a=1+2&b=x", in the
						// map's iteration order.
						if (value != null) {
							postValuePair.put(name, value);
							if (param.length() > 0) {
								param += "&";
							}
							param += URLEncoder.encode(name);
							param += "=";
							param += URLEncoder.encode(value);
						}
					}
    				remoteFileParamsJsonObject.put("postValues", postValuePair);
      
    				// Content-Length counts the characters of the form string; URL-encoding leaves
    				// only ASCII, so this equals its byte length. The final CRLF after the body is
    				// not counted.
    				String str = "POST " + file + " HTTP/1.0\r\n" + "Content-Length: " + param.length() + "\r\n"
    						+ "Content-Type: application/x-www-form-urlencoded\r\n" + "Host: " + host + "\r\n"
    						+ "Accept: application/json\r\n" + "Connection: close\r\n" + "User-Agent: Apache-HttpClient/UNAVAILABLE (java 1.4)" + "\r\n\r\n" + param
    						+ "\r\n";
    				remoteFileParamsJsonObject.put("data", str);
    			} else {
    				// getFile keeps any query string, so "?q=1" reaches the device unchanged.
    				String str = "GET " + file + " HTTP/1.0\r\n" + "" + "Host: " + host + "\r\n"
    						+ "Accept: application/json\r\n" + "Connection: close\r\n" + "User-Agent: Apache-HttpClient/UNAVAILABLE (java 1.4)" + "\r\n\r\n";
    				remoteFileParamsJsonObject.put("data", str);
    			}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendData(null, remoteFileParamsJsonObject);
    }
    

    /**
     * Returns the JSON body of a raw HTTP response when it begins with "{". Otherwise it returns a
     * fallback object with code -1, an error message and empty data. That covers null input, no
     * blank line (body stays ""), a non-JSON body, and a parse failure.
     */
    public static JSONObject getRemoteBody(String result) {
        JSONObject resultsJsonObject;
    	String responseBody = "";
        try {
            if(result != null) {
            	int i1 = result.indexOf("\r\n\r\n");
				if (i1 != -1) {
					responseBody =  result.substring(i1 + 4);
				}
                if(responseBody.startsWith("{")) {
                    resultsJsonObject = new JSONObject(responseBody);
                } else {
                	resultsJsonObject = new JSONObject();
                	resultsJsonObject.put("code", -1);
                	resultsJsonObject.put("message", "获取数据失败");
                	resultsJsonObject.put("data", "");
                }
            }else {
            	resultsJsonObject = new JSONObject();
            	resultsJsonObject.put("code", -1);
            	resultsJsonObject.put("message", "获取数据失败");
            	resultsJsonObject.put("data", "");
            }
        } catch (JSONException e) {
            resultsJsonObject = new JSONObject();
            try {
             resultsJsonObject.put("code", -1);
            resultsJsonObject.put("message", "获取数据失败");
            resultsJsonObject.put("data", "");
            } catch (JSONException e1) {
			e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return resultsJsonObject;
    }


    /**
     * Connects to ip:remotePort, writes sendStr between the request markers, then reads until the
     * response end marker and posts the collected text to the handler. If the stream ends first,
     * or an exception is logged, it returns whatever was gathered, possibly null, and posts
     * nothing.
     */
    public String senderData(String ip,String sendStr) {
        String responseStr = null;
        if(remotePort == 0) {
			remotePort = port;
		}
		Socket socket = null;
		try {
			socket = new Socket(ip,remotePort);
			BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            BufferedWriter pw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
            if (socket != null && br != null && pw != null) {
                pw.write("------ request start ------\r\n");
                pw.write(sendStr);
                pw.write("\r\n------ request end ------\r\n");
                pw.flush();
                // Collect the lines between the response start and end markers
                String line = null;
                while ((line = br.readLine()) != null) {
                    if (line.equals("------ response start ------")) {
                        // Lines before the start marker are dropped because responseStr stays null
                        // until here. For the lines "x", start, "a", "b", end, the result is
                        // "a\r\nb\r\n".
                        responseStr = "";
                    } else if (line.equals("------ response end ------")) {

                        // arg1 is never set, so the listener receives 0 as its first argument.
                        Message message = new Message();
                        message.what = 2;
                        message.obj = responseStr;
                        handler.sendMessage(message);

                        break;
                    } else {
                        if (responseStr != null) {
                            responseStr += line + "\r\n";
                        }
                    }
                }
                pw.close();
                br.close();
                socket.close();
                return responseStr;

            }
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return responseStr;
	}

	/**
	 * Binds the fixed port 3178, not remotePort, and hands every accepted connection to its own
	 * receiver thread. If binding fails, the error is logged and the thread ends, but serverThread
	 * stays set, so no new server starts until stopSocket is called.
	 */
	public void socketServersConnent() {
		ServerSocket serverSocket2 = null;
		if(remotePort == 0) {
			remotePort = port;
		}
		try {
			serverSocket2 = new ServerSocket(port);
			// Published so that stopSocket can close it and unblock accept.
			serverSocket = serverSocket2;
			System.out.println("Server has started and waited for connecting...");
			if (serverSocket2 != null) {
				while (isConnentSocket && !serverSocket2.isClosed()) {
                    // Checked only between accepts; a blocked accept ends through stopSocket
                    // closing the socket, after which isClosed stops the loop.
                    if (forceEnd) {
                        System.out.println("Server has stopped monitoring on port " + remotePort + " for connecting.");
                        return;
                    }
					try {
						// Blocks until a device connects; the IOException thrown on close is
						// caught, and the loop condition then exits.
						Socket socket1 = serverSocket2.accept();
						System.out.println(socket1.getRemoteSocketAddress() + " has connected to the server.");
						receiverThread(socket1);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (serverSocket2 != null) {
				try {
					serverSocket2.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Parses each accepted connection with the same marker rules as senderData and posts the reply
	 * as a what=2 message. Nothing is written back, and the finally block always closes the
	 * socket.
	 */
	private void receiverThread(final Socket socket) {
		Thread receiverData = new Thread(new Runnable() {
			@Override
			public void run() {
				String responseStr = null;
				Log.i("zfb_json", "responseStr:线程");

				try {
					BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream(),"UTF-8"));
                    BufferedWriter pw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"UTF-8"));
                    String line = null;
					while ((line = br.readLine()) != null) {
                        System.out.println(line);
                        if (line.equals("------ response start ------")) {
                            responseStr = "";
                        } else if (line.equals("------ response end ------")) {

                            Message message = new Message();
                            message.what = 2;
                            message.obj = responseStr;
                            handler.sendMessage(message);

                            break;
                        } else {
                            if (responseStr != null) {
                                responseStr += line + "\r\n";
                            }
                        }
					}
					br.close();
					pw.close();
				} catch (IOException e) {
					System.out.println(e);
				} finally {
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		receiverData.start();
	}


	/**
	 * The no-argument Handler binds to the Looper of the thread that first calls getInstance,
	 * which must have one. Messages posted from worker threads therefore run the listener
	 * callbacks on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 goes to responseData and what 2 to responseSendData; each passes arg1 and the
			// text through. With no listener set the message is dropped, and a null payload is
			// only logged.
			if (msg.what == 1) {
				if(soceketToDataInterface != null)  {
					if(msg != null && msg.obj != null ) {
						soceketToDataInterface.responseData(msg.arg1,(String) msg.obj);
					} else {
						Log.i("zfb_json", "连接失败。没有返回数据。");
					}
				}
			} else if (msg.what == 2) {
				if(soceketToDataInterface != null) {
					if(msg != null && msg.obj != null ) {
                        Log.i("zfb_json", (String) msg.obj);
						soceketToDataInterface.responseSendData(msg.arg1,(String) msg.obj);
					} else {
						Log.i("zfb_json", "连接失败。没有返回数据。");
					}
				}
			}
		}
	};

}
