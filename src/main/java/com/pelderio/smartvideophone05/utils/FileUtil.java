/*
 * Lazily created singleton for file access on external storage, with paths under a TACK folder in
 * the storage root. getDirPath builds and creates TACK/<name>/ folders, and the path helpers and
 * listing methods build on it. Every method here that needs external storage returns null, false
 * or an empty list when storage is not mounted. It also appends raw bytes, text and timestamped
 * log lines to files, and reads a whole file into memory.
 */
package com.pelderio.smartvideophone05.utils;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileUtil {
	private static FileUtil sInstance = null;

	public static synchronized FileUtil getInstance() {
		if (sInstance == null){
			sInstance = new FileUtil();
			Log.i("HK_File_util", "getInstance");
		}
		return sInstance;
	}

	/**
	 * Appends the first length bytes of b to TACK/fileName.
	 */
	public boolean writeBytesToSdcard(String fileName,byte[] b,int length){
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (!sdCardExist) {
			return false;
		}else {

			String filePath = Environment.getExternalStorageDirectory()
					.toString() + "/TACK/";
			filePath =  filePath + fileName;
			File file = new File(filePath);
			if (!file.exists())
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					LogUtil.getInstance().logInfo("mLogInfo", "Create File Failed");
					return false;

				}
			FileOutputStream out = null;
			try {
				// Opened in append mode, so each call adds to the end of the file.
				out = new FileOutputStream(filePath, true);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				LogUtil.getInstance().logInfo("mLogInfo", "NO File:"+e1.toString());
				return false;
			}
			try (FileOutputStream stream = out) {
				stream.write(b, 0, length);
			} catch (IOException e) {
				e.printStackTrace();
				LogUtil.getInstance().logInfo("mLogInfo", "Write File Failed");
				return false;

			}
			return true;
		}

	}

	/**
	 * fileName is a full path, not one under TACK. The text is encoded as GB2312, and errors are
	 * only printed.
	 */
	public void appendTextToFile(String fileName,String text){
		try (FileOutputStream  rfos = new FileOutputStream(fileName, true)) {
			rfos.write(text.getBytes("GB2312"));
			rfos.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public String getRevFilePath(String filename){
		String tmpdir = getDirPath("RevFile");
		if(tmpdir != null){   
			// For example, getRevFilePath("abc") gives <storage>/TACK/RevFile/abc.txt.
			return tmpdir + filename + ".txt";
		}
		return null;

	}

	public String getVideoPath(String filename){
		String tmpdir = getDirPath("Video");
		if(tmpdir != null){   
			return tmpdir + filename + ".hkv";
		}
		return null;

	}

	public List listFileNames(String dir ,String fileext){
		List list = new ArrayList();
		list.clear();

		String tmpdir = getDirPath(dir);
		if(tmpdir == null)
			return list;
		File rootPath;
		rootPath = new File(tmpdir);
		// listFiles returns null when the folder cannot be read, and that case yields an empty
		// list.
		File[] files = rootPath.listFiles();
		if(files == null)
			return list;
		for (int i=0; i<files.length; i++){
			if (files[i].isDirectory() == true){
			}else{
				String filename = files[i].getName();
				int len = filename.length();
				// Compares only the last four characters, so fileext must be four characters long,
				// such as ".264", and a name of exactly four characters is skipped. The list holds
				// bare names, not paths.
				if(len > 4){
					String fileformat = filename.substring(len - 4);
					if(fileformat.equals(fileext)){
						list.add(files[i].getName());
						LogUtil.getInstance().logInfo(dir, tmpdir+ files[i].getName());
					}
				}
			}
		}
		return list;
	}

	public List listVideos(){
		return listFileNames("Video",".264");
	}


	public List  listVideoFiles(){  
		return listFilePaths("Video",".264"); 
	}

	/**
	 * Returns a path ending in a slash, creating the folder first if needed, or null when storage
	 * is not mounted. The result of mkdirs is not checked.
	 */
	public  String  getDirPath(String dirname){
		String dirfile = null;
		boolean sdCardExist = Environment.getExternalStorageState()   
				.equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
		if (sdCardExist)   
		{                               
			dirfile = Environment.getExternalStorageDirectory().toString() ;  
			dirfile = dirfile + "/TACK/" + dirname +"/";
			File filedir = new File(dirfile);
			if(!filedir.exists()){
				filedir.mkdirs();
			}  
		}       
		return dirfile;  
	}

	public List listFilePaths(String dir ,String fileext){
		List list = new ArrayList();
		list.clear();

		String tmpdir = getDirPath(dir);
		if(tmpdir == null)
			return list;
		File rootPath;
		LogUtil.getInstance().logInfo(dir, tmpdir);
		rootPath = new File(tmpdir);
		File[] files = rootPath.listFiles();
		if(files == null)
			return list;
		for (int i=0; i<files.length; i++){
			if (files[i].isDirectory() == true){
			}else{
				String filename = files[i].getName();
				int len = filename.length();
				// Here the extension starts at the last dot, so "a.b.264" yields ".264" and
				// extensions of any length can match. Entries are full paths.
				int dot = filename.lastIndexOf(".");

				if(len > 4 && dot >= 0){

					String fileformat = filename.substring(dot);
					if(fileformat.equals(fileext)){
						list.add(tmpdir + files[i].getName());
						LogUtil.getInstance().logInfo(dir, tmpdir+ files[i].getName());
					}
				}
			}
		}

		return list;
	}

	public List  listPictures(){  
		return listFilePaths("Pic",".jpg"); 
	}

	public List  listDocs(){
		return listFilePaths("Doc",".jpg"); 
	}

	public List  listPngs(){  
		return listFilePaths("Pic",".png"); 
	}
	public List listRevFiles(){
		return listFilePaths("RevFile",".txt");
	}

	/**
	 * Puts filename directly inside TACK, creating TACK if needed, and returns null when storage
	 * is not mounted.
	 */
	public String getTackFilePath(String filename){
		boolean sdCardExist = Environment.getExternalStorageState()   
				.equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
		String  dirfile = null;
		if (sdCardExist)   
		{
			dirfile = Environment.getExternalStorageDirectory().toString() ;  
			dirfile = dirfile + "/TACK/";

			File filedir = new File(dirfile);

			if(!filedir.exists()){
				filedir.mkdirs();
			}
			dirfile = dirfile + filename ;
		}
		return dirfile;
	}

	public  String  getPicPath(String filename){
		String tmpdir = getDirPath("Pic");
		if(tmpdir != null){   
			return tmpdir + filename;
		}
		return null;
	}

	public  String  getDocPath(String filename){
		String tmpdir = getDirPath("Doc");
		if(tmpdir != null){   
			return tmpdir + filename;
		}
		return null;
	}

	/**
	 *   功能说明：把一行带时间的日志追加到当天的日志文件
	 *   @param result
	 *   @return: 
	 */  
	public boolean  writeLog(String result){
		boolean sdCardExist = Environment.getExternalStorageState()   
				.equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
		if (!sdCardExist) {
			Log.i("mLogInfo", "NO SD");
			return false;
		}else {
			// Each line starts with the current time. The file name is the date in yyyyMMdd
			// followed by log.txt, so one file collects a day's lines.
			String starttime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
			.format(new Date());
			String filename = "log.txt";
			String filepath = Environment.getExternalStorageDirectory()
					.toString()+"/TACK/"; 
			File  filedir = new File(filepath);
			filedir.mkdir();
			filename = new SimpleDateFormat("yyyyMMdd")
			.format(new Date())+ filename;
			filepath = filepath + filename;
			File file = new File(filepath);
			if (!file.exists())
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					// Failures here are reported through Log.i, not LogUtil, so a failing log
					// write does not call back into writeLog.
					Log.i("mLogInfo", "Create File Failed");
					return false;
				}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(filepath, true);// 使用FileOutputStream写到SD卡中
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.i("mLogInfo", "NO File");
				return false;
			}
			result = starttime+" : "+result+"\r\n";
			try (FileOutputStream stream = out) {
				// getBytes with no charset uses the platform default, unlike the GB2312 used by
				// appendTextToFile.
				stream.write(result.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
				Log.i("mLogInfo", "Write File Failed");
				return false;
			}
			return true;
		}
	}

	public String getBillPath(String filename) {
		String tmpdir = getDirPath("Bill");
		if (tmpdir != null) {
			return tmpdir + filename;
		}
		return null;
	}
	/**
	 * 读取file文件
	 * @param fileName
	 * @return
	 */
	public byte[] readFileBytes(String fileName){
		// Reads in 4 KB chunks until end of file. An empty file gives an empty array, and a
		// missing or unreadable file gives null.
		byte[] dataBuffer = new byte[1024*4];
		ByteArrayOutputStream output = null;
		try (FileInputStream input = new FileInputStream(fileName)) {
			output = new ByteArrayOutputStream();
			int len = -1;
			while((len=input.read(dataBuffer))!=-1){
				output.write(dataBuffer, 0, len);
			}
			return output.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
}
