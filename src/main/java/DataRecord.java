/*
 * Reads one record from a DataInputStream at construction: a byte, then four shorts, in field
 * order.
 */
import java.io.DataInputStream;

public class DataRecord {

	  public byte kind;
	  public short level;
	  public short score;
	  public short timer;
	  public short bonus;
	  
	  
  
	public DataRecord(DataInputStream dis)
	{
		super();		
		readFrom(dis);
	}

	  public void readFrom(DataInputStream dis)
	  {
		  // A failed read is only printed, so the fields after the failure keep their previous
		  // values, which are zero on a new record.
		  try
		  {
			  this.kind=dis.readByte();
			  this.level=dis.readShort();
			  this.score=dis.readShort();
			  this.timer=dis.readShort();
			  this.bonus=dis.readShort();
		  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
		  }
	  }
    
}
