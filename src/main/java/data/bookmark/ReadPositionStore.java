/*
 * Loads and saves one last-read position as a flat JSON object. loadPosition always returns a
 * one-element list holding either the parsed position or a default one when the file is missing or
 * any step throws. Version, model, OS version and time come from the current device and clock
 * rather than the file. savePosition likewise writes the current device values and save time, not
 * those held in the position.
 */
package data.bookmark;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

import text.ViewerUtils;
import device.DeviceInfo2;

/**
 * 읽은 위치를 관리한다.
 */
public class ReadPositionStore {
	/**
	 * Cleared and refilled on each load, so it has one element after loadPosition returns; the
	 * returned list is this field itself.
	 */
	private ArrayList<ReadPosition> positions = new ArrayList<ReadPosition>();
	
	/** 파일이 없을 때의 기본 위치 */
	private static ReadPosition defaultPosition() {
		ReadPosition pos = new ReadPosition();
		pos.setDataType("FLK_DATA_TYPE_READPOSITION_COMIC");
		pos.setVersion("3.0");
		pos.setModel(DeviceInfo2.getDeviceModel());
		pos.setOsVersion(DeviceInfo2.getOsVersion());
		// Seconds since the epoch; the integer division drops the milliseconds.
		pos.setTime(System.currentTimeMillis() /1000);
		pos.setPath("");
		pos.setFile("");
		pos.setChapterPercent(0.0);
		pos.setTotalPercent(0.0);
		return pos;
	}
	
	/** 지정된 파일에서 읽은 위치를 불러온다 */
	public ArrayList<ReadPosition> loadPosition(String filePath) {
		positions.clear();
		
		ReadPosition pos = new ReadPosition();
		try {
			JSONObject jsonObject = ViewerUtils.readJsonFile(filePath);
			if(jsonObject == null) {
				pos = defaultPosition();
			} else {
				// A file without a data type throws here and falls through to the default
				// position.
				pos.setDataType(jsonObject.getString("FLK_DATA_TYPE"));
				pos.setVersion("3.0");
				pos.setModel(DeviceInfo2.getDeviceModel());
				pos.setOsVersion(DeviceInfo2.getOsVersion());
				pos.setTime(System.currentTimeMillis()/1000);
				// Any stored path is ignored; only the file and the two percentages are read from
				// the file.
				pos.setPath(""); 
				if (jsonObject.isNull("FLK_READPOSITION_FILE"))
				{
					pos.setFile("");	
				} else {
					pos.setFile(jsonObject.getString("FLK_READPOSITION_FILE"));
				}
				if (jsonObject.isNull("FLK_READPOSITION_CHAPTER_PERCENT"))
				{
					pos.setChapterPercent(0.0);	
				} else {
					pos.setChapterPercent(Double.parseDouble(jsonObject.getString("FLK_READPOSITION_CHAPTER_PERCENT")));
				}
				if (jsonObject.isNull("FLK_READPOSITION_TOTAL_PERCENT"))
				{
					pos.setTotalPercent(0.0);	
				} else {
					pos.setTotalPercent(Double.parseDouble(jsonObject.getString("FLK_READPOSITION_TOTAL_PERCENT")));
				}
				
			}
			
		} catch (Exception ex ) {
			ex.printStackTrace();
			// Any failure, including a non-numeric percent, replaces the partly filled position
			// with the default.
			pos = defaultPosition();
		}
		
		positions.add(pos);
		return positions;
	}

	/** 읽은 위치를 저장한다. */
	public void savePosition(String filePath, ReadPosition pos) {
		try {
			File file = new File(filePath);
			if(!file.exists()) {
				file.createNewFile();
			}
			JSONObject container = new JSONObject();
			container.put("FLK_DATA_TYPE", "FLK_DATA_TYPE_READPOSITION_COMIC"); 
			container.put("FLK_READPOSITION_VERSION", "3.0");
			container.put("FLK_READPOSITION_MODEL", DeviceInfo2.getDeviceModel());
			container.put("FLK_READPOSITION_OS_VERSION", DeviceInfo2.getOsVersion());
			container.put("FLK_READPOSITION_TIME", System.currentTimeMillis()/1000);
			container.put("FLK_READPOSITION_PATH", pos.getPath());
			container.put("FLK_READPOSITION_FILE", pos.getFile());
			container.put("FLK_READPOSITION_CHAPTER_PERCENT", pos.getChapterPercent());
			container.put("FLK_READPOSITION_TOTAL_PERCENT", pos.getTotalPercent());
			
			byte[] data = container.toString(1).getBytes();
			try (FileOutputStream outStream = new FileOutputStream(file)) {
				outStream.write(data);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
