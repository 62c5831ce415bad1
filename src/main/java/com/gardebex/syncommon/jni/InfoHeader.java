/*
 * Holds one header record as plain fields: a few byte arrays and a long run of 32-bit ints, most
 * grouped as Num, Addr and Len triples or as Addr and Len pairs, each with its own getter and
 * setter. No method reads one field to work out another, so the object keeps no rules across
 * fields, and each value reads back exactly as it was last set. A new instance reports 0 for every
 * int and null for every array until the matching setter runs. Setters may be called in any order.
 * Byte arrays are stored and returned by reference, so whoever fills the header and whoever reads
 * it share the same array objects.
 */
package com.gardebex.syncommon.jni;

/**
 * 信息头结构
 */
public class InfoHeader {

	/**
	 * Stored only as given: no method computes this value from the other fields or checks it
	 * against them, so changing any other field leaves it unchanged until the caller sets it
	 * again.
	 */
	private int ulCheckSum;
	/**
	 * The class fixes no length for this array; any length, or null, is accepted, and the field
	 * stays null until setUcID is called.
	 */
	private byte[] ucID;
	/**
	 * Kept apart from the Len fields below, since the class never adds them up: a header with
	 * ulBlockMenuLen 10 and ulContentDataLen 20 keeps whatever ulSize was set, not 30.
	 */
	private int ulSize;
	private int ulVesion; 
	private int ulGrade;
	private int ulGradeAppend;
	private int ulSubject;
	private int ulSubjectAppend;
	private int ulTerm;
	/**
	 * This ID array comes with an Addr and a Len int but no Num; the array and the two ints are
	 * set by separate calls, so nothing keeps them in step with one another.
	 */
	private byte[] ucBlockMenuID;
	/**
	 * Addr and Len are two unrelated ints; a caller that adds them must allow for int overflow,
	 * since 2147483000 + 1000 in int arithmetic gives -2147483296.
	 */
	private int ulBlockMenuAddr;
	private int ulBlockMenuLen;
	private int ulContentDataAddr;
	private int ulContentDataLen;	
	/**
	 * From here most sections come as Num, Addr and Len; the three are independent, so a Num of 0
	 * next to a nonzero Len is stored as is.
	 */
	private int ulClassParseNum;
	private int ulClassParseAddr;
	private int ulClassParseLen;
	private int ulFormNum;
	private int ulFormAddr;
	private int ulFormLen;
	private int ulTranslateNum;
	private int ulTranslateAddr;
	private int ulTranslateLen;	
	private int ulSmallPicNum;
	private int ulSmallPicAddr;
	private int ulSmallPicLen;
	private int ulBigPicNum;
	private int ulBigPicAddr;
	private int ulBigPicLen;
	/**
	 * Like the other byte[] fields, this is null until set and is the same array object the caller
	 * passed in.
	 */
	private byte[] ucVocabularyID;
	private int ulVocabularyAddr;
	private int ulVocabularyLen;
	private int ulBlankTestNum;
	private int ulBlankTestAddr;
	private int ulBlankTestLen;
	private byte[] ucBlockAttenID;
	private int ulBlockAttenAddr;
	private int ulBlockAttenLen;
	private byte[] ucKSCID;
	private int ulKSCAddr;
	private int ulKSCLen;
	/**
	 * This section, like ShellSwf, Shell2Swf, RctFile, ClickReading and TheResPack, has only an
	 * Addr and a Len, with neither a Num nor an ID field.
	 */
	private int ulCoverPicAddr;
	private int ulCoverPicLen;
	private int ulMultimediaNum;
	private int ulMultimediaAddr;
	private int ulMultimediaLen;
	private int ulBookContentNum;
	private int ulBookContentAddr;
	private int ulBookContentLen;
	private int ulShellSwfAddr;
	private int ulShellSwfLen;
	private int ulVoiceDataNum;
	private int ulVoiceDataAddr;
	private int ulVoiceDataLen;	
	private int ulMediaHeadNum;
	private int ulMediaHeadAddr;
	private int ulMediaHeadLen;
	private int ulGuideNum;
	private int ulGuideAddr;
	private int ulGuideLen;
	private int ulVoiceTxtNum;
	private int ulVoiceTxtAddr;
	private int ulVoiceTxtLen;	
	private int ulShell2SwfAddr;
	private int ulShell2SwfLen;
	private int ulBlmDataNum;
	private int ulBlmDataAddr;
	private int ulBlmDataLen;
	private int ulRctFileAddr;
	private int ulRctFilelen;
	private int ulExMenuDataNum;
	private int ulExMenuDataAddr;
	private int ulExMenuDataLen;
	private int ulClickReadingAddr;
	private int ulClickReadingLen;
	private int ulDownMediaNum;
	private int ulDownMediaAddr;
	private int ulDownMediaLen;
	private int ulMediaIntroNum;
	private int ulMediaIntroAddr;
	private int ulMediaIntroLen;
	private int ulKnowledgePointNum;  //知识点编号
	private int ulKnowledgePointAddr; //知识点地址
	private int ulKnowledgePointLen; //知识点内容长度
	private int ulFormulaLanguageNum;
	private int ulFormulaLanguageAddr;
	private int ulFormulaLanguageLen;
	/**
	 * Unlike the uc...ID fields, this identifier is a single int, so it defaults to 0 rather than
	 * null.
	 */
	private int ulBookVoiceID;     //书籍标识
	private int ulAnnexGradeInfo; //扩展年级信息
	private int ulTheResPackAddr;
	private int ulTheResPackLen;


	/**
	 * Returns 0, the int default, when setUlCheckSum has never been called.
	 */
	public int getUlCheckSum() {
		return ulCheckSum;
	}

	public void setUlCheckSum(int ulCheckSum) {
		this.ulCheckSum = ulCheckSum;
	}

	/**
	 * Returns the array held in the field, not a copy, so writing into the result changes this
	 * header's ID for every later reader.
	 */
	public byte[] getUcID() {
		return ucID;
	}

	/**
	 * Keeps the caller's reference: later edits the caller makes to that array show through
	 * getUcID, and passing null empties the field again.
	 */
	public void setUcID(byte[] ucID) {
		this.ucID = ucID;
	}

	public int getUlSize() {
		return ulSize;
	}

	/**
	 * Any int is accepted, negative values included; no check ties it to the Addr and Len fields.
	 */
	public void setUlSize(int ulSize) {
		this.ulSize = ulSize;
	}

	public int getUlVesion() {
		return ulVesion;
	}

	/**
	 * Stores the value with no range check; it is read back through getUlVesion under the same
	 * spelling.
	 */
	public void setUlVesion(int ulVesion) {
		this.ulVesion = ulVesion;
	}

	public int getUlGrade() {
		return ulGrade;
	}

	public void setUlGrade(int ulGrade) {
		this.ulGrade = ulGrade;
	}

	public int getUlGradeAppend() {
		return ulGradeAppend;
	}

	public void setUlGradeAppend(int ulGradeAppend) {
		this.ulGradeAppend = ulGradeAppend;
	}

	public int getUlSubject() {
		return ulSubject;
	}

	public void setUlSubject(int ulSubject) {
		this.ulSubject = ulSubject;
	}

	public int getUlSubjectAppend() {
		return ulSubjectAppend;
	}

	public void setUlSubjectAppend(int ulSubjectAppend) {
		this.ulSubjectAppend = ulSubjectAppend;
	}

	public int getUlTerm() {
		return ulTerm;
	}

	public void setUlTerm(int ulTerm) {
		this.ulTerm = ulTerm;
	}

	/**
	 * Same sharing rule as getUcID: the caller receives the stored array itself.
	 */
	public byte[] getUcBlockMenuID() {
		return ucBlockMenuID;
	}

	public void setUcBlockMenuID(byte[] ucBlockMenuID) {
		this.ucBlockMenuID = ucBlockMenuID;
	}

	public int getUlBlockMenuAddr() {
		return ulBlockMenuAddr;
	}

	/**
	 * Setting an Addr leaves its matching Len untouched; when both change, set both, or the pair
	 * read back mixes old and new values.
	 */
	public void setUlBlockMenuAddr(int ulBlockMenuAddr) {
		this.ulBlockMenuAddr = ulBlockMenuAddr;
	}

	public int getUlBlockMenuLen() {
		return ulBlockMenuLen;
	}

	public void setUlBlockMenuLen(int ulBlockMenuLen) {
		this.ulBlockMenuLen = ulBlockMenuLen;
	}

	public int getUlContentDataAddr() {
		return ulContentDataAddr;
	}

	public void setUlContentDataAddr(int ulContentDataAddr) {
		this.ulContentDataAddr = ulContentDataAddr;
	}

	public int getUlContentDataLen() {
		return ulContentDataLen;
	}

	public void setUlContentDataLen(int ulContentDataLen) {
		this.ulContentDataLen = ulContentDataLen;
	}

	public int getUlClassParseNum() {
		return ulClassParseNum;
	}

	/**
	 * No link between Num and Len is kept: setting Num to 3 leaves Len at whatever it held before.
	 */
	public void setUlClassParseNum(int ulClassParseNum) {
		this.ulClassParseNum = ulClassParseNum;
	}

	public int getUlClassParseAddr() {
		return ulClassParseAddr;
	}

	/**
	 * Ints here are signed, so a value passed as -1 reads back as -1; only Integer.toUnsignedLong
	 * turns it into 4294967295 for a caller that needs the unsigned reading.
	 */
	public void setUlClassParseAddr(int ulClassParseAddr) {
		this.ulClassParseAddr = ulClassParseAddr;
	}

	public int getUlClassParseLen() {
		return ulClassParseLen;
	}

	public void setUlClassParseLen(int ulClassParseLen) {
		this.ulClassParseLen = ulClassParseLen;
	}

	public int getUlFormNum() {
		return ulFormNum;
	}

	public void setUlFormNum(int ulFormNum) {
		this.ulFormNum = ulFormNum;
	}

	public int getUlFormAddr() {
		return ulFormAddr;
	}

	public void setUlFormAddr(int ulFormAddr) {
		this.ulFormAddr = ulFormAddr;
	}

	public int getUlFormLen() {
		return ulFormLen;
	}

	public void setUlFormLen(int ulFormLen) {
		this.ulFormLen = ulFormLen;
	}

	public int getUlTranslateNum() {
		return ulTranslateNum;
	}

	public void setUlTranslateNum(int ulTranslateNum) {
		this.ulTranslateNum = ulTranslateNum;
	}

	public int getUlTranslateAddr() {
		return ulTranslateAddr;
	}

	public void setUlTranslateAddr(int ulTranslateAddr) {
		this.ulTranslateAddr = ulTranslateAddr;
	}

	public int getUlTranslateLen() {
		return ulTranslateLen;
	}

	public void setUlTranslateLen(int ulTranslateLen) {
		this.ulTranslateLen = ulTranslateLen;
	}

	public int getUlSmallPicNum() {
		return ulSmallPicNum;
	}

	public void setUlSmallPicNum(int ulSmallPicNum) {
		this.ulSmallPicNum = ulSmallPicNum;
	}

	public int getUlSmallPicAddr() {
		return ulSmallPicAddr;
	}

	public void setUlSmallPicAddr(int ulSmallPicAddr) {
		this.ulSmallPicAddr = ulSmallPicAddr;
	}

	public int getUlSmallPicLen() {
		return ulSmallPicLen;
	}

	public void setUlSmallPicLen(int ulSmallPicLen) {
		this.ulSmallPicLen = ulSmallPicLen;
	}

	public int getUlBigPicNum() {
		return ulBigPicNum;
	}

	public void setUlBigPicNum(int ulBigPicNum) {
		this.ulBigPicNum = ulBigPicNum;
	}

	public int getUlBigPicAddr() {
		return ulBigPicAddr;
	}

	public void setUlBigPicAddr(int ulBigPicAddr) {
		this.ulBigPicAddr = ulBigPicAddr;
	}

	public int getUlBigPicLen() {
		return ulBigPicLen;
	}

	public void setUlBigPicLen(int ulBigPicLen) {
		this.ulBigPicLen = ulBigPicLen;
	}

	public byte[] getUcVocabularyID() {
		return ucVocabularyID;
	}

	/**
	 * Stores the reference without copying it, so the caller and this header share the array from
	 * this point on.
	 */
	public void setUcVocabularyID(byte[] ucVocabularyID) {
		this.ucVocabularyID = ucVocabularyID;
	}

	public int getUlVocabularyAddr() {
		return ulVocabularyAddr;
	}

	public void setUlVocabularyAddr(int ulVocabularyAddr) {
		this.ulVocabularyAddr = ulVocabularyAddr;
	}

	public int getUlVocabularyLen() {
		return ulVocabularyLen;
	}

	public void setUlVocabularyLen(int ulVocabularyLen) {
		this.ulVocabularyLen = ulVocabularyLen;
	}

	public int getUlBlankTestNum() {
		return ulBlankTestNum;
	}

	public void setUlBlankTestNum(int ulBlankTestNum) {
		this.ulBlankTestNum = ulBlankTestNum;
	}

	public int getUlBlankTestAddr() {
		return ulBlankTestAddr;
	}

	public void setUlBlankTestAddr(int ulBlankTestAddr) {
		this.ulBlankTestAddr = ulBlankTestAddr;
	}

	public int getUlBlankTestLen() {
		return ulBlankTestLen;
	}

	public void setUlBlankTestLen(int ulBlankTestLen) {
		this.ulBlankTestLen = ulBlankTestLen;
	}

	public byte[] getUcBlockAttenID() {
		return ucBlockAttenID;
	}

	/**
	 * Same rule as the other ID setters: a null argument is stored, and getUcBlockAttenID then
	 * returns null.
	 */
	public void setUcBlockAttenID(byte[] ucBlockAttenID) {
		this.ucBlockAttenID = ucBlockAttenID;
	}

	public int getUlBlockAttenAddr() {
		return ulBlockAttenAddr;
	}

	public void setUlBlockAttenAddr(int ulBlockAttenAddr) {
		this.ulBlockAttenAddr = ulBlockAttenAddr;
	}

	public int getUlBlockAttenLen() {
		return ulBlockAttenLen;
	}

	public void setUlBlockAttenLen(int ulBlockAttenLen) {
		this.ulBlockAttenLen = ulBlockAttenLen;
	}

	public byte[] getUcKSCID() {
		return ucKSCID;
	}

	/**
	 * Stores the given array as is; its length is not compared with ulKSCLen or any other field.
	 */
	public void setUcKSCID(byte[] ucKSCID) {
		this.ucKSCID = ucKSCID;
	}

	public int getUlKSCAddr() {
		return ulKSCAddr;
	}

	public void setUlKSCAddr(int ulKSCAddr) {
		this.ulKSCAddr = ulKSCAddr;
	}

	public int getUlKSCLen() {
		return ulKSCLen;
	}

	public void setUlKSCLen(int ulKSCLen) {
		this.ulKSCLen = ulKSCLen;
	}

	public int getUlCoverPicAddr() {
		return ulCoverPicAddr;
	}

	public void setUlCoverPicAddr(int ulCoverPicAddr) {
		this.ulCoverPicAddr = ulCoverPicAddr;
	}

	public int getUlCoverPicLen() {
		return ulCoverPicLen;
	}

	/**
	 * Zero is stored like any other length; the class has no separate flag for an empty section.
	 */
	public void setUlCoverPicLen(int ulCoverPicLen) {
		this.ulCoverPicLen = ulCoverPicLen;
	}

	public int getUlMultimediaNum() {
		return ulMultimediaNum;
	}

	public void setUlMultimediaNum(int ulMultimediaNum) {
		this.ulMultimediaNum = ulMultimediaNum;
	}

	public int getUlMultimediaAddr() {
		return ulMultimediaAddr;
	}

	public void setUlMultimediaAddr(int ulMultimediaAddr) {
		this.ulMultimediaAddr = ulMultimediaAddr;
	}

	public int getUlMultimediaLen() {
		return ulMultimediaLen;
	}

	public void setUlMultimediaLen(int ulMultimediaLen) {
		this.ulMultimediaLen = ulMultimediaLen;
	}

	public int getUlBookContentNum() {
		return ulBookContentNum;
	}

	public void setUlBookContentNum(int ulBookContentNum) {
		this.ulBookContentNum = ulBookContentNum;
	}

	public int getUlBookContentAddr() {
		return ulBookContentAddr;
	}

	public void setUlBookContentAddr(int ulBookContentAddr) {
		this.ulBookContentAddr = ulBookContentAddr;
	}

	public int getUlBookContentLen() {
		return ulBookContentLen;
	}

	public void setUlBookContentLen(int ulBookContentLen) {
		this.ulBookContentLen = ulBookContentLen;
	}

	public int getUlShellSwfAddr() {
		return ulShellSwfAddr;
	}

	public void setUlShellSwfAddr(int ulShellSwfAddr) {
		this.ulShellSwfAddr = ulShellSwfAddr;
	}

	public int getUlShellSwfLen() {
		return ulShellSwfLen;
	}

	public void setUlShellSwfLen(int ulShellSwfLen) {
		this.ulShellSwfLen = ulShellSwfLen;
	}

	
	/**
	 * The voice data group follows the same Num, Addr, Len pattern; each of the three setters
	 * writes only its own field.
	 */
	public int getUlVoiceDataNum() {
		return ulVoiceDataNum;
	}

	public void setUlVoiceDataNum(int ulVoiceDataNum) {
		this.ulVoiceDataNum = ulVoiceDataNum;
	}

	public int getUlVoiceDataAddr() {
		return ulVoiceDataAddr;
	}

	public void setUlVoiceDataAddr(int ulVoiceDataAddr) {
		this.ulVoiceDataAddr = ulVoiceDataAddr;
	}

	public int getUlVoiceDataLen() {
		return ulVoiceDataLen;
	}

	public void setUlVoiceDataLen(int ulVoiceDataLen) {
		this.ulVoiceDataLen = ulVoiceDataLen;
	}

	public int getUlMediaHeadNum() {
		return ulMediaHeadNum;
	}

	public void setUlMediaHeadNum(int ulMediaHeadNum) {
		this.ulMediaHeadNum = ulMediaHeadNum;
	}

	public int getUlMediaHeadAddr() {
		return ulMediaHeadAddr;
	}

	public void setUlMediaHeadAddr(int ulMediaHeadAddr) {
		this.ulMediaHeadAddr = ulMediaHeadAddr;
	}

	public int getUlMediaHeadLen() {
		return ulMediaHeadLen;
	}

	public void setUlMediaHeadLen(int ulMediaHeadLen) {
		this.ulMediaHeadLen = ulMediaHeadLen;
	}

	public int getUlGuideNum() {
		return ulGuideNum;
	}

	public void setUlGuideNum(int ulGuideNum) {
		this.ulGuideNum = ulGuideNum;
	}

	public int getUlGuideAddr() {
		return ulGuideAddr;
	}

	public void setUlGuideAddr(int ulGuideAddr) {
		this.ulGuideAddr = ulGuideAddr;
	}

	public int getUlGuideLen() {
		return ulGuideLen;
	}

	public void setUlGuideLen(int ulGuideLen) {
		this.ulGuideLen = ulGuideLen;
	}

	public int getUlVoiceTxtNum() {
		return ulVoiceTxtNum;
	}

	public void setUlVoiceTxtNum(int ulVoiceTxtNum) {
		this.ulVoiceTxtNum = ulVoiceTxtNum;
	}

	public int getUlVoiceTxtAddr() {
		return ulVoiceTxtAddr;
	}

	public void setUlVoiceTxtAddr(int ulVoiceTxtAddr) {
		this.ulVoiceTxtAddr = ulVoiceTxtAddr;
	}

	public int getUlVoiceTxtLen() {
		return ulVoiceTxtLen;
	}

	public void setUlVoiceTxtLen(int ulVoiceTxtLen) {
		this.ulVoiceTxtLen = ulVoiceTxtLen;
	}

	public int getUlShell2SwfAddr() {
		return ulShell2SwfAddr;
	}

	public void setUlShell2SwfAddr(int ulShell2SwfAddr) {
		this.ulShell2SwfAddr = ulShell2SwfAddr;
	}

	public int getUlShell2SwfLen() {
		return ulShell2SwfLen;
	}

	public void setUlShell2SwfLen(int ulShell2SwfLen) {
		this.ulShell2SwfLen = ulShell2SwfLen;
	}

	public int getUlBlmDataNum() {
		return ulBlmDataNum;
	}

	public void setUlBlmDataNum(int ulBlmDataNum) {
		this.ulBlmDataNum = ulBlmDataNum;
	}

	public int getUlBlmDataAddr() {
		return ulBlmDataAddr;
	}

	public void setUlBlmDataAddr(int ulBlmDataAddr) {
		this.ulBlmDataAddr = ulBlmDataAddr;
	}

	public int getUlBlmDataLen() {
		return ulBlmDataLen;
	}

	public void setUlBlmDataLen(int ulBlmDataLen) {
		this.ulBlmDataLen = ulBlmDataLen;
	}

	public int getUlRctFileAddr() {
		return ulRctFileAddr;
	}

	public void setUlRctFileAddr(int ulRctFileAddr) {
		this.ulRctFileAddr = ulRctFileAddr;
	}

	/**
	 * This getter pairs with getUlRctFileAddr and is spelled with a lowercase l in Filelen, which
	 * callers must match exactly.
	 */
	public int getUlRctFilelen() {
		return ulRctFilelen;
	}

	public void setUlRctFilelen(int ulRctFilelen) {
		this.ulRctFilelen = ulRctFilelen;
	}

	public int getUlExMenuDataNum() {
		return ulExMenuDataNum;
	}

	public void setUlExMenuDataNum(int ulExMenuDataNum) {
		this.ulExMenuDataNum = ulExMenuDataNum;
	}

	public int getUlExMenuDataAddr() {
		return ulExMenuDataAddr;
	}

	public void setUlExMenuDataAddr(int ulExMenuDataAddr) {
		this.ulExMenuDataAddr = ulExMenuDataAddr;
	}

	public int getUlExMenuDataLen() {
		return ulExMenuDataLen;
	}

	public void setUlExMenuDataLen(int ulExMenuDataLen) {
		this.ulExMenuDataLen = ulExMenuDataLen;
	}

	public int getUlClickReadingAddr() {
		return ulClickReadingAddr;
	}

	public void setUlClickReadingAddr(int ulClickReadingAddr) {
		this.ulClickReadingAddr = ulClickReadingAddr;
	}

	public int getUlClickReadingLen() {
		return ulClickReadingLen;
	}

	public void setUlClickReadingLen(int ulClickReadingLen) {
		this.ulClickReadingLen = ulClickReadingLen;
	}

	public int getUlDownMediaNum() {
		return ulDownMediaNum;
	}

	public void setUlDownMediaNum(int ulDownMediaNum) {
		this.ulDownMediaNum = ulDownMediaNum;
	}

	public int getUlDownMediaAddr() {
		return ulDownMediaAddr;
	}

	public void setUlDownMediaAddr(int ulDownMediaAddr) {
		this.ulDownMediaAddr = ulDownMediaAddr;
	}

	public int getUlDownMediaLen() {
		return ulDownMediaLen;
	}

	public void setUlDownMediaLen(int ulDownMediaLen) {
		this.ulDownMediaLen = ulDownMediaLen;
	}

	public int getUlMediaIntroNum() {
		return ulMediaIntroNum;
	}

	public void setUlMediaIntroNum(int ulMediaIntroNum) {
		this.ulMediaIntroNum = ulMediaIntroNum;
	}

	public int getUlMediaIntroAddr() {
		return ulMediaIntroAddr;
	}

	public void setUlMediaIntroAddr(int ulMediaIntroAddr) {
		this.ulMediaIntroAddr = ulMediaIntroAddr;
	}

	public int getUlMediaIntroLen() {
		return ulMediaIntroLen;
	}

	public void setUlMediaIntroLen(int ulMediaIntroLen) {
		this.ulMediaIntroLen = ulMediaIntroLen;
	}
	/**
	 * The setters in this group come before their getters, but call order among accessors makes no
	 * difference, since each one reads or writes only its own field.
	 */
	public void  setUlKnowledgePointNum(int ulKnowledgePointNum) {
		this.ulKnowledgePointNum=ulKnowledgePointNum;		
	}
	
	public int getUlKnowledgePointNum(){
		return ulKnowledgePointNum;		
	}
	public void  setUlKnowledgePointAddr(int ulKnowledgePointAddr) {
		this.ulKnowledgePointAddr=ulKnowledgePointAddr;			
	}
	public int getUlKnowledgePointAddr() {
		return ulKnowledgePointAddr;	
	}
	public void  setUlKnowledgePointLen(int ulKnowledgePointLen){
		this.ulKnowledgePointLen=ulKnowledgePointLen;	
	}
	public int getUlKnowledgePointLen(){
		return ulKnowledgePointLen;		
	}
	public void  setUlFormulaLanguageNum(int ulFormulaLanguageNum){
		this.ulFormulaLanguageNum=ulFormulaLanguageNum;	
	}
	
	public int getUlFormulaLanguageNum(){
		return ulFormulaLanguageNum;		
	}
	public void  setUlFormulaLanguageAddr(int ulFormulaLanguageAddr){
		this.ulFormulaLanguageAddr=ulFormulaLanguageAddr;	
	}
	public int getUlFormulaLanguageAddr(){
		return ulFormulaLanguageAddr;		
	}
	public void  setUlFormulaLanguageLen(int ulFormulaLanguageLen){
		this.ulFormulaLanguageLen=ulFormulaLanguageLen;	
	}
	public int getUlFormulaLanguageLen(){
		return ulFormulaLanguageLen;		
	}
	
	/**
	 * 0 is both the default and a value a caller may set, so a reader cannot tell an ID that was
	 * never set from one set to 0.
	 */
	public void  setUlBookVoiceID(int ulBookVoiceID){
		this.ulBookVoiceID=ulBookVoiceID;	
	}
	public int getUlBookVoiceID(){
		return ulBookVoiceID;		
	}

	public int getUlAnnexGradeInfo() {
		return ulAnnexGradeInfo;
	}

	/**
	 * Kept apart from ulGrade and ulGradeAppend; setting this one does not change either of them.
	 */
	public void setUlAnnexGradeInfo(int ulAnnexGradeInfo) {
		this.ulAnnexGradeInfo = ulAnnexGradeInfo;
	}

	/**
	 * Nothing in the class synchronizes, so a header filled on one thread and read on another
	 * depends on the caller to make the writes visible.
	 */
	public int getUlTheResPackAddr() {
		return ulTheResPackAddr;
	}

	public void setUlTheResPackAddr(int ulTheResPackAddr) {
		this.ulTheResPackAddr = ulTheResPackAddr;
	}

	public int getUlTheResPackLen() {
		return ulTheResPackLen;
	}

	/**
	 * The last Addr and Len pair, stored like the rest with no check against ulSize.
	 */
	public void setUlTheResPackLen(int ulTheResPackLen) {
		this.ulTheResPackLen = ulTheResPackLen;
	}


	
}
