/*
 * Reads one framed reply from a socket that is already connected. It returns the lines between the
 * response start and end markers, each followed by CRLF, and closes the socket in every case.
 */
package com.valdetor.house.admin.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

public class SocketManager {

	public static String getSocketData(Socket socket) {
		String responseStr = null;
		try {
			BufferedReader br = null;

			try {
				br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				BufferedWriter pw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
				// Collect the lines between the response start and end markers; a reply cut off
				// before the end marker gives null
				String line = null;
				while ((line = br.readLine()) != null) {
					 if(line.equals("------ response start ------")) {
						 responseStr = "";
					 } else if(line.equals("------ response end ------")) {
						 break;
					 } else {
						 if(responseStr != null) {
							 responseStr += line + "\r\n";
						 }
					 }
				}
				// line is null only when the stream ended without the break at the end marker.
				if (line == null) {
					responseStr = null;
				}

				br.close();
				pw.close();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				responseStr = null;
			}
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return responseStr;
	}
}
