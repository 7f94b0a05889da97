/*
 * Holds one scanned file: display strings for the name, URI, size, type and date, the size in
 * bytes, and a selection flag.
 */
package com.bridaro.bigfilecleaner;

public class FileItem
{
    private String fileName, filePath, fileSize, fileType, fileDateModified;
    /**
     * Size in bytes, used for sorting and for selection totals; fileSize is only the formatted
     * text.
     */
    private long  fileSizeNumber;
    private boolean isSelected;

    public FileItem(String fileName, String filePath, String fileSize, String fileType, String fileDateModified, long fileSizeNumber, boolean isSelected)
    {
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.fileType = fileType;
        this.fileDateModified = fileDateModified;
        this.fileSizeNumber = fileSizeNumber;
        this.isSelected = isSelected;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public String getFileSize()
    {
        return fileSize;
    }

    public String getFileType()
    {
        return fileType;
    }

    public String getFileDateModified()
    {
        return fileDateModified;
    }

    public long getFileSizeNumber()
    {
        return fileSizeNumber;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    /**
     * Selection is the only state that changes after construction, and taps toggle it.
     */
    public void setSelected(boolean selected)
    {
        isSelected = selected;
    }
}
