/*
 * Describes one row of the file list: its full path, display name, one of the three TYPE_
 * constants, a size and a time. The type is fixed at construction, while the path, name, size and
 * time have setters. BkpRstrAdapter hides the time when it is 0 or -1.
 */
package in.dalvidex.justremind.adapters;

public class BkpRstrItem
{
    /**
     * BkpRstrAdapter.getView reads these codes to pick the icon and to decide whether the options
     * strip is hidden; any other value gets no icon.
     */
    public static final int TYPE_UP_DIRECTORY = 1;
    public static final int TYPE_DIRECTORY = 2;
    public static final int TYPE_FILE = 3;

    private int mFileType;
    private String mFileName;
    private String mFileFullPath;
    private long mTime;
    private long mSize;

    public BkpRstrItem(String filePath, String fileName, int fileType, long size, long time)
    {
        mFileFullPath = filePath;
        mFileName = fileName;
        mFileType = fileType;
        mSize = size;
        mTime = time;
    }

    public String getFileFullPath()
    {
        return mFileFullPath;
    }

    public void setFileFullPath(String mFileFullPath)
    {
        this.mFileFullPath = mFileFullPath;
    }

    public String getFileName()
    {
        return mFileName;
    }

    public void setFileName(String mFileName)
    {
        this.mFileName = mFileName;
    }

    public int getFileType()
    {
        return mFileType;
    }

    public long getSize()
    {
        return mSize;
    }

    public void setSize(long mSize)
    {
        this.mSize = mSize;
    }

    public long getTime()
    {
        return mTime;
    }

    public void setTime(long mTime)
    {
        this.mTime = mTime;
    }

}
