/*
 * Holds the addresses read from a menu block and derives the menu count from two of them.
 * getMenuNums treats the span from menuIndexAddr up to menuTitleAddr as a packed run of fixed-size
 * index entries.
 */
package com.gardebex.syncommon.jni;

public class MenuHeader {
    byte[] reserve;
    private int checkSum;
    private int encrypt;
    private int blockSize;
    private byte[] blockId;

    private int rootAddr;
    private int rootLenth;
    private int menuIndexAddr;
    // every item size is 48 bytes.
    private static int MENU_INDEX_SIZE = 48;
    private int menuTitleAddr;
    private int contentDataAddr;
    private int dataAddr;

    public void setRootAddr(int ra) {
        this.rootAddr = ra;
    }

    public void setRootLenth(int rl) {
        this.rootLenth = rl;
    }

    public void setMenuIndexAddr(int mia) {
        this.menuIndexAddr = mia;
    }

    public void setMenuTitleAddr(int mta) {
        this.menuTitleAddr = mta;
    }

    public void setContentDataAddr(int cda) {
        this.contentDataAddr = cda;
    }

    public void setDataAddr(int da) {
        this.dataAddr = da;
    }

    public int getRootAddr() {
        return this.rootAddr;
    }

    public int getMenuRootLenth() {
        return this.rootLenth;
    }

    public int getMenuIndexAddr() {
        return this.menuIndexAddr;
    }

    public int getMenuTitleAddr() {
        return this.menuTitleAddr;
    }

    public int getContentDataAddr() {
        return this.contentDataAddr;
    }

    public int getDataAddr() {
        return this.dataAddr;
    }

    public int getMenuNums() {
        // Integer division truncates: with menuIndexAddr 1000 and menuTitleAddr 1480, (1480 -
        // 1000) / 48 = 10, and a span of 500 also gives 10 and drops the remainder. A title
        // address below the index address yields zero or a negative count.
        int nums = (getMenuTitleAddr() - getMenuIndexAddr()) / MENU_INDEX_SIZE;
        return nums;
    }
}
