/*
 * Plain holder for one currency's name, code and display symbol (kept in mFormat), plus a row id
 * that the three-argument constructor leaves at 0 until setId is called.
 */
package in.dalvidex.justremind.utils;

public class CurrencyItem
{
	private long id;
	private String mName;
	private String mCode;
	private String mFormat;

	public CurrencyItem()
	{
	}

	public CurrencyItem(String name, String code, String format)
	{
		setName(name);
		setCode(code);
		setFormat(format);
	}

	public String getCode()
	{
		return mCode;
	}

	public String getFormat()
	{
		return mFormat;
	}

	public long getId()
	{
		return id;
	}

	public String getName()
	{
		return mName;
	}

	public void setCode(String code)
	{
		mCode = code;
	}

	public void setFormat(String format)
	{
		mFormat = format;
	}

	public void setId(long rowId)
	{
		id = rowId;
	}

	public void setName(String name)
	{
		mName = name;
	}

	/**
	 * Returns the code alone, so any string rendering of an item shows, for example, "USD" rather
	 * than its name.
	 */
	@Override
	public String toString()
	{
		return mCode;
	}
}
