/*
 * Serializable holder of one book's shelf data in public fields, close to the bookinfo columns
 * plus the raw cover bytes in bookCover. The fixed serialVersionUID keeps serialized copies
 * readable as long as the fields stay compatible.
 */
package com.gardebex.english.config;

import java.io.Serializable;
import java.util.ArrayList;

public class LocalBookInfo
implements
Serializable
{
    private static final long serialVersionUID = 1L;

    public String bookPath = null;
    public String bookName = null;
    public String press = null;
    public int pressVersion = 0;
    public String bookIntroduce = null;
    public byte[] bookCover = null;

    public int time_download = 0;
    public boolean beOpened = false;
    public float fileCompleshment = 0;
    public int downloadState = 0;
    public boolean isFolder = false;
    public ArrayList<String> file_in_folder = null;
    public int grade = 0;
    public int subject = 0;
    public int weight = 0;
}
