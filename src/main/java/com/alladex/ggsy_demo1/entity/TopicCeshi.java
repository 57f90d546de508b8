/*
 * Mutable data holder for one topic record. Each private field is reached only through a getter
 * and setter pair that returns or stores the value unchanged, with no validation and no defaults
 * beyond Java's own (null for strings, false for booleans). Counts such as the reprint count are
 * kept as strings, so callers must parse them before doing arithmetic or numeric comparison.
 */
package com.alladex.ggsy_demo1.entity;

public class TopicCeshi {
    private String TCode;            //编号
    private String UCode;           //话题创建人
    private String Title;           //话题标题
    private String content;
    private String Mark;
    private String Emark;
    private String CreateDate;
    private boolean IsDel;
    private boolean IsPublic;
    private String TType;          //话题类型
    private String SCode;          //设备编号
    private String Com;
    private String Good;
    private boolean isPraise;
    private String NickName;    //话题创建人付署名
    /**
     * Held as text, not a number: a value like "12" must be parsed before it can be incremented,
     * and null means it was never set.
     */
    private  String ReprintCount;     //转载次数
    private String Sort;                     //点赞,评论，阅读排序
    private String Layout;                  //排序
    public String getTCode() {
        return TCode;
    }

    public void setTCode(String TCode) {
        this.TCode = TCode;
    }

    public String getUCode() {
        return UCode;
    }

    public void setUCode(String UCode) {
        this.UCode = UCode;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMark() {
        return Mark;
    }

    public void setMark(String mark) {
        this.Mark = mark;
    }

    public String getEmark() {
        return Emark;
    }

    public void setEmark(String emark) {
        this.Emark = emark;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        this.CreateDate = createDate;
    }

    /**
     * Because this is named isIsDel, JavaBeans introspection exposes the property as "isDel", not
     * "del". Code that binds by accessor name and code that binds by field name therefore see
     * different keys.
     */
    public boolean isIsDel() {
        return IsDel;
    }

    public void setIsDel(boolean isDel) {
        this.IsDel = isDel;
    }

    /**
     * Follows the same naming pattern as isIsDel, so the property derived from the accessor is
     * "isPublic".
     */
    public boolean isIsPublic() {
        return IsPublic;
    }

    public void setIsPublic(boolean isPublic) {
        this.IsPublic = isPublic;
    }

    public String getTType() {
        return TType;
    }

    public void setTType(String TType) {
        this.TType = TType;
    }

    public String getSCode() {
        return SCode;
    }

    public void setSCode(String SCode) {
        this.SCode = SCode;
    }

    public String getCom() {
        return Com;
    }

    public void setCom(String Com) {
        this.Com = Com;
    }

    public String getGood() {
        return Good;
    }

    public void setGood(String Good) {
        this.Good = Good;
    }

    /**
     * Unlike the other two booleans, this accessor pair is isPraise/setPraise, so the bean
     * property is "praise" while the field is isPraise.
     */
    public boolean isPraise() {
        return isPraise;
    }

    public void setPraise(boolean praise) {
        isPraise = praise;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getReprintCount() {
        return ReprintCount;
    }

    public void setReprintCount(String reprintCount) {
        ReprintCount = reprintCount;
    }

    public String getSort() {
        return Sort;
    }

    public void setSort(String sort) {
        Sort = sort;
    }

    public String getLayout() {
        return Layout;
    }

    public void setLayout(String layout) {
        Layout = layout;
    }
}
