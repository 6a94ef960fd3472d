/*
 * Holds one birthday row: an id, a display name, the birth date as a long, and a photo string that
 * may be empty. All of these are set once in the constructor.
 */
package in.dalvidex.justremind.adapters;

public class BdayItem
{
	private String mId;
	private String mName;
	private long mBirthDate;
    private String mPhotoUrl;

	public BdayItem(String id, String name, long date, String pic)
	{
		mId = id;
		mName = name;
		mBirthDate = date;
        mPhotoUrl = pic;
	}

	public String getId()
	{
		return mId;
	}

	public String getName()
	{
		return mName;
	}

	public long getBirthDate() {
		return mBirthDate;
	}

    public String getPhotoUrl() {

		return mPhotoUrl;
	}
}
