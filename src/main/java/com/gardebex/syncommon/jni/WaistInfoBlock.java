/*
 * Mutable holder for per-book values returned by LibReader.getWaistInfoBlock: the publisher,
 * grade, subject and term codes, the address and length of a cover picture, and the count, address
 * and length of a block of unite-file records. Every field is an int reached through a plain
 * setter and getter pair with no validation, and each reads 0 until set.
 */
package com.gardebex.syncommon.jni;

public class WaistInfoBlock{
	private static String TAG = "WaistInfoBlock";

	private int ulEdition;                  //教材出版社ID
	private int ulGrade;			        //年级
	private int ulGradeAppend;              //年级追加
	private int ulSubject;                  //学科
	private int ulSubjectAppend;            //学科追加
	private int ulTerm;                     //用于标示教材的年级是上学期还是下学期
	/**
	 * ulCoverPicAddr with ulCoverPicLen, and ulUniteFileInfoAddr with ulUniteFileInfoLen, each
	 * form an address and length pair; nothing here checks that either range fits inside the file
	 * or that the pairs do not overlap.
	 */
	private int ulCoverPicAddr;
	private int ulCoverPicLen;
	/**
	 * ulUniteFileNum is stored separately from ulUniteFileInfoLen, and this class does not check
	 * that the two agree.
	 */
	private int ulUniteFileNum; //单元化文件个数 
	private int ulUniteFileInfoAddr; 
	private int ulUniteFileInfoLen;   
	private int ulAnnexGradeInfo;            //用于标记产品的适用年级信息是否为附加信息

	public void setEdition(int edition){
		ulEdition = edition;
	}

	public int getEdition(){
		return ulEdition;
	}

	public void setGrade(int grade){
		ulGrade = grade;
	}

	public int getGrade(){
		return ulGrade;
	}

	public void setGradeAppend(int gradeAppend){
		ulGradeAppend = gradeAppend;
	}

	public int getGradeAppend(){
		return ulGradeAppend;                 
	}

	public void setSubject(int subject){     
		ulSubject = subject;
	}                                         	

	public int getSubject(){
		return ulSubject;                     
	}  

	public void setSubjectAppend(int subjectAppend){    
		ulSubjectAppend = subjectAppend;
	}    

	public int getSubjectAppend(){
		return ulSubjectAppend;               
	}

	public void setTerm(int term){
		ulTerm = term;                
	}

	public int getTerm(){
		return ulTerm;                   
	}

	public void setCoverPicAddr(int coverPicAddr){
		ulCoverPicAddr = coverPicAddr;
	}

	public int getCoverPicAddr(){
		return ulCoverPicAddr;
	}

	public void setCoverPicLen(int coverPicLen){
		ulCoverPicLen = coverPicLen;
	}

	public int getCoverPicLen(){
		return ulCoverPicLen;
	}

	public void setUniteFileNum(int uniteFileNum){
		ulUniteFileNum = uniteFileNum;
	}

	public int getUniteFileNum(){
		return ulUniteFileNum;
	}

	public void setUniteFileInfoAddr(int uniteFileInfoAddr){
		ulUniteFileInfoAddr = uniteFileInfoAddr;
	}

	public int getUniteFileInfoAddr(){
		return ulUniteFileInfoAddr;
	}

	public void setUniteFileInfoLen(int uniteFileInfoLen){
		ulUniteFileInfoLen = uniteFileInfoLen;
	}

	public int getUniteFileInfoLen(){
		return ulUniteFileInfoLen;
	}
    
    public int getAnnexGradeInfo() {
        return ulAnnexGradeInfo;
    }
    
    public void setAnnexGradeInfo(int ulAnnexGradeInfo) {
        this.ulAnnexGradeInfo = ulAnnexGradeInfo;
    }
}
