package com.ixvodex.x3.comm.server.sadfsq;

import com.ixvodex.tracecli.ITracer;
import com.ixvodex.x3.comm.client.sadfsq.CSadfsqErr;
import com.ixvodex.x3.comm.server.CStandInService;
import com.ixvodex.x3.comm.server.CX3Runtime;
import com.ixvodex.x3.comm.server.EServiceKind;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Sadfsq file server (adxd session id 6, secure 106), which has no server code
 * here. It serves the requests of CSadfsqClient (140B layout) on real files and processes: open,
 * read, write, close, delete, size, stamp and path of a file, a command run through the shell
 * read as a file, the kill of a process. A descriptor "[server]@[folder.]path/name$ext" names the
 * file folder/path/name.ext, relative to the working folder of the server unless absolute.
 */
public class CSadfsqService extends CStandInService {

	/** ----
	 * @return the file a descriptor names ("@SUPERV.tmp/a$txt" gives SUPERV/tmp/a.txt)
	 */
	static File toFile(String aDescr) {
		String wPath = aDescr.substring(aDescr.indexOf('@') + 1);
		int wSlash = wPath.indexOf('/');
		int wDot = wPath.indexOf('.');
		if (wDot > 0 && (wSlash < 0 || wDot < wSlash)) wPath = wPath.substring(0, wDot) + '/' + wPath.substring(wDot + 1);
		int wDollar = wPath.lastIndexOf('$');
		if (wDollar > wPath.lastIndexOf('/')) wPath = wPath.substring(0, wDollar) + '.' + wPath.substring(wDollar + 1);
		return new File(wPath).getAbsoluteFile();
	}

	public CSadfsqService(ITracer aTracer, CX3Runtime aServices) {
		super(aTracer, aServices, EServiceKind.SADFSQ);
	}

	@Override
	protected ISession newSession() {
		return new CSadfsqSession();
	}

	/** The files and pipes a client opened, and the text of its last error. */
	private static class CSadfsqSession implements ISession {

		private final Map<Integer, Object> pFiles = new HashMap<>();

		private String pLastError = "";

		@Override
		public void end() {
			for (Object wFile : pFiles.values()) close(wFile);
		}

		private void close(Object aFile) {
			try {
				if (aFile instanceof Process) ((Process) aFile).getInputStream().close();
				else ((RandomAccessFile) aFile).close();
			} catch (IOException e) {
				pLastError = e.getMessage();
			}
		}

		private File existingFile(String aDescr) throws FileNotFoundException {
			File wFile = toFile(aDescr);
			if (!wFile.exists()) throw new FileNotFoundException(wFile.getPath() + ": file not found");
			return wFile;
		}

		private int open(Object aFile) {
			int wNum = 1;
			while (pFiles.containsKey(wNum)) wNum++;
			pFiles.put(wNum, aFile);
			return wNum;
		}

		private int read(Object aFile, byte[] aBuffer) throws IOException {
			if (aFile instanceof Process) return ((Process) aFile).getInputStream().read(aBuffer);
			return ((RandomAccessFile) aFile).read(aBuffer);
		}

		@Override
		public boolean serve(int aFirst, byte[] aBody, DataInputStream aIn, DataOutputStream aOut) throws IOException {
			DataInputStream wReq = new DataInputStream(new ByteArrayInputStream(aBody));
			int wOrder = wReq.readUnsignedByte();
			byte[] wData = null;
			if (aFirst != 0 && wOrder == 8) {
				wData = new byte[wReq.readInt()];
				aIn.readFully(wData);
			}
			try {
				if (aFirst != 0) serveFile(aFirst, wOrder, wReq, wData, aOut);
				else serveOrder(wOrder, wReq, aOut);
			} catch (Exception e) {
				pLastError = e.getMessage() != null ? e.getMessage() : e.toString();
				aOut.write(256 - (e instanceof FileNotFoundException ? CSadfsqErr.ERR_PAFIC : CSadfsqErr.ERR_ERSYST));
				// the reply of a size or stamp is 5 bytes long
				if (wOrder == 7) aOut.writeInt(0);
			}
			return true;
		}

		/** S_LBF (5), S_EBF (8), S_FER (1) on the open file aNum */
		private void serveFile(int aNum, int aOrder, DataInputStream aReq, byte[] aData, DataOutputStream aOut) throws Exception {
			Object wFile = pFiles.get(aNum);
			if (wFile == null) throw new IOException("file number [" + aNum + "] not open");
			if (aOrder == 5) {
				byte[] wBuffer = new byte[aReq.readInt()];
				int wLen = Math.max(0, read(wFile, wBuffer));
				aOut.write(0);
				aOut.writeInt(wLen);
				aOut.write(wBuffer, 0, wLen);
			} else if (aOrder == 8) {
				((RandomAccessFile) wFile).write(aData);
				aOut.write(0);
			} else if (aOrder == 1) {
				close(pFiles.remove(aNum));
				aOut.write(0);
			} else throw new IOException("unknown order [" + aOrder + "]");
		}

		/** T_OUF (2), T_OUP (4), T_ERR (6), T_PRM (7), T_PAT (8), T_EFF (10), T_KUS (15) */
		private void serveOrder(int aOrder, DataInputStream aReq, DataOutputStream aOut) throws Exception {
			switch (aOrder) {
			case 2: {
				String wDescr = readString(aReq);
				String wMode = readString(aReq);
				RandomAccessFile wFile = new RandomAccessFile(wMode.equals("r") ? existingFile(wDescr) : toFile(wDescr), wMode.equals("r") ? "r" : "rw");
				if (wMode.equals("w")) wFile.setLength(0);
				aOut.write(open(wFile));
				break;
			}
			case 4: {
				Process wProcess = new ProcessBuilder("/bin/sh", "-c", readString(aReq)).redirectErrorStream(true).start();
				wProcess.getOutputStream().close();
				aOut.write(open(wProcess));
				break;
			}
			case 6: {
				byte[] wMess = pLastError.getBytes();
				int wLen = Math.min(wMess.length, 255);
				aOut.write(0);
				aOut.write(wLen);
				aOut.write(wMess, 0, wLen);
				break;
			}
			case 7: {
				int wInfoId = aReq.readUnsignedByte();
				File wFile = existingFile(readString(aReq));
				aOut.write(0);
				aOut.writeInt((int) (wInfoId == 10 ? wFile.lastModified() / 1000 : wFile.length()));
				break;
			}
			case 8: {
				byte[] wPath = toFile(readString(aReq)).getPath().getBytes();
				aOut.write(0);
				aOut.write(wPath.length);
				aOut.write(wPath);
				break;
			}
			case 10:
				if (!existingFile(readString(aReq)).delete()) throw new IOException("file not deleted");
				aOut.write(0);
				break;
			case 15: {
				int wOption = aReq.readUnsignedByte();
				int wPid = aReq.readInt();
				ProcessHandle wProcess = ProcessHandle.of(wPid).orElseThrow(() -> new IOException("process [" + wPid + "] not found"));
				if (!(wOption == 9 ? wProcess.destroyForcibly() : wProcess.destroy())) throw new IOException("process [" + wPid + "] not killed");
				aOut.write(0);
				break;
			}
			default:
				throw new IOException("unknown order [" + aOrder + "]");
			}
		}
	}
}
