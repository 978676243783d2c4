/*
 * Keeps the sound setting, unlocked level and a five-entry descending high-score table in record 1
 * of the "save" store as a 22-byte block: byte 0 sound, byte 1 level, then four bytes per score
 * from offset 2. load and save convert between that block and the fields, and addScore changes
 * only memory. A separate "purview" store holds a one-record flag.
 */
package battle;

import javax.microedition.rms.RecordStore;

public final class SaveData
{
  	int[] highScores;
	boolean sfxOn; // 音效Boolean value，1true，0false
	
  	byte unlockedLevel;

	public SaveData()
	{
  		highScores = new int[5];
	}
    
	final void load() // 排行榜读取
	{
		byte[] defaultData = new byte[22];
		defaultData[0] = 1; // 默认设置音效功能开启
		defaultData[1] = 0; // 默认unlockedLevel
		// On a first run the defaults are written as record 1 and read back; if the store fails,
		// the defaults are returned unchanged.
		byte[] bs = readRecord(defaultData);
		System.out.println("bs.lenght="+bs.length);
		for ( int i = 0; i < 5; i++ )
			highScores[i] = decodeInt(bs, i * 4 + 2);
	
		if ( bs[0] == 0 ) {
			sfxOn = false;
		} else {
			sfxOn = true;
		}
		unlockedLevel = bs[1];
		
		
	}

	final void save() // 保存排行榜
	{
		byte[] data = new byte[22];
		// 音效开关，用boolean表示
		if ( sfxOn ) {
			data[0] = 1;
		} else {
			data[0] = 0;
		}               
		
		data[1] = unlockedLevel;
		for ( int i = 0; i < 5; i++ )
			encodeInt(highScores[i], data, i * 4 + 2);		
		writeRecord(data);
	}

	private static byte[] readRecord(byte defaultData[])// 读入数据文件
	{
		try{
			RecordStore rs = RecordStore.openRecordStore("save", true);// 不存在则创建
			int num = rs.getNumRecords();// Record个数
			if(num<1)   // index 从1开始
			{
				if(defaultData == null)
					return null;
				rs.addRecord(defaultData,0,defaultData.length);
				
			}
			byte[] data=rs.getRecord(1);// 读取存储的数据
			rs.closeRecordStore();
			return data;

	  	}catch(Exception e){
	  	}
		return defaultData;
	}

	private static  void writeRecord( byte data[])// 写入数据文件
	{
	  	try{
	  		RecordStore rs = RecordStore.openRecordStore("save", true);// 不存在则创建
	  		rs.setRecord(1, data, 0, data.length);
	  		rs.closeRecordStore();
	  		return;
		}catch(Exception e){
		}
	}
	
	static void setPurviewFlag(){
	  	try{
	  		RecordStore rs = RecordStore.openRecordStore("purview", true);//Chinese: 不存在则创建
	  		if (rs.getNumRecords() <= 0) {
	  			rs.addRecord("y".getBytes(), 0, "y".getBytes().length);
	  		} else {
	  			rs.setRecord(1, "y".getBytes(), 0, "y".getBytes().length);
	  		}
	  		rs.closeRecordStore();
		}catch(Exception e){
		}
	}
	
	public static  boolean hasPurviewFlag(){
	  	try{
	  		RecordStore rs = RecordStore.openRecordStore("purview", true);//Chinese: 不存在则创建
	  		int num = rs.getNumRecords();//Chinnese: Record个数
			if(num <= 0){
				return false;
			}
			return true;
		}catch(Exception e){
		}
		return false;
	}

	private static void encodeInt(int val, byte data[], int offset)// 编码整数值
	{
		// Seven bits per byte, low group first, so 28 bits fit: 300 is stored as 44, 2, 0, 0, and
		// decodeInt rebuilds 2 × 128 + 44 = 300.
		for ( int i = offset; i <= offset + 3; i++ ) {
			data[i] = (byte)( val & 0x7F );
			val >>= 7;
		}
	}

	private static int decodeInt(byte bs[], int offset)// 解码整数值
	{
		int retval = 0;
		for ( int i = offset + 3; i >= offset; i-- ) {
			retval = retval << 7;
			retval += bs[i];
		}
		return retval;
	}

	public final void addScore(int score, boolean sfxenabled)
	{
		sfxOn = sfxenabled;
	
		// The scan stops at the first score not greater than the new one, so a tie goes ahead of
		// the existing entry; shifting drops the old fifth place, and a score below all five is
		// discarded.
		int index = 0;
		// 根据score的分数顺序放到最高分排行榜里
		while ( index < 5 && score < highScores[index] )
			index++;
		
		if ( index < 5) {
			// 比最后一名要高
			for ( int i = 4; i > index; i--)
				highScores[i] = highScores[i - 1];
		
			// 把新的高分记录保存到排行榜
			highScores[index] = score;
		}

	}
}
