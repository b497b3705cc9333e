/*
 * Stand-in for the RAID controller library's SnapVol, not the real library: a volume of a
 * device file.
 */
package autoraidclass.data;

public class SnapVol {
	long uid;
	int volType;

	public SnapVol(long uid, int volType)
	{
		this.uid = uid;
		this.volType = volType;
	}

	public long getUId()
	{
		return uid;
	}

	public int getVolType()
	{
		return volType;
	}
}
