/*
 * Describes one local media file that can be checked and marked as uploaded, and passes it between
 * Android components as a Parcelable. Ordering and identity rest on different fields. compareTo
 * sorts by creation time, newest first. equals and hashCode look only at mTag, so two entities
 * with different paths but equal tags count as the same. writeToParcel and createFromParcel must
 * handle the ten fields in the same order and with the same types.
 */
package com.calbedor.tibetqs.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 媒体文件实体
 *
 */
public class MediaEntity implements Parcelable,Comparable<MediaEntity>  {
    /**
     * Starts as "", so a freshly built entity has a non-null id until setId changes it.
     */
    private String mId = "";
    /**
     * 文件路径
     */
    private String mPath;
    /**
     * 文件名
     */
    private String mName;
    /**
     * 媒体类型
     */
    private int mType;
    /**
     * 媒体文件被选中时，标识为true
     */
    private boolean mChecked;
    /**
     * 媒体文件是否已经被上传，默认为"0"
     */
    private String mUploaded;
    /**
     * 标签，用于判断相等
     */
    private String mTag;
    /**
     * 媒体文件被创建的时间
     */
    private long mCreateTime;
    
    /**
     * 音频时长
     */
    private String mAudioLength;
    /**
     * 所属线索编号
     */
    private int mClueId;

    /**
     * Both constructors set the same defaults: unchecked, uploaded "0", empty tag, create time 0,
     * audio length "00:00" and clue 0. The no-argument constructor also leaves path and name null.
     */
    public MediaEntity(String name,String path,int type) {
        this.mPath = path;
        this.mName = name;
        this.mType = type;
        this.mChecked = false;
        this.mUploaded = "0";
        this.mTag = "";
        this.mCreateTime = 0;
        this.mAudioLength = "00:00";
        this.mClueId = 0;
    }

    public MediaEntity() {
        this.mPath = null;
        this.mName = null;
        this.mType = 0;
        this.mChecked = false;
        this.mUploaded = "0";
        this.mTag = "";
        this.mCreateTime = 0;
        this.mAudioLength = "00:00";
        this.mClueId = 0;
    }

    /**
     * 按创建时间倒序
     */
    @Override
    public int compareTo(MediaEntity another){
        // The comparison is reversed to sort newest first. With create times 200 and 100, the 200
        // entry returns -1 against the other and sorts before it, and equal times return 0.
        if(this.mCreateTime < another.mCreateTime){
            return 1;
        }else if(this.mCreateTime > another.mCreateTime){
            return -1;
        }
        else{
            return  0;
        }
    }
    public static final Parcelable.Creator<MediaEntity> CREATOR = new Parcelable.Creator<MediaEntity>() {
        @Override
        public MediaEntity createFromParcel(Parcel source) {
            // Fields are read in exactly the order writeToParcel writes them; reordering either
            // side shifts every later value.
            MediaEntity p = new MediaEntity();
            p.mId = source.readString();
            p.mPath = source.readString();
            p.mName = source.readString();
            p.mType = source.readInt();
            // The checked flag arrives as a string, so any value other than "1" reads back as
            // unchecked.
            if (source.readString().equals("1")) {
                p.mChecked = true;
            } else {
                p.mChecked = false;
            }
            p.mUploaded = source.readString();
            p.mTag = source.readString();
            p.mCreateTime = source.readLong();
            p.mAudioLength = source.readString();
            p.mClueId = source.readInt();
            return p;
        }
        
        @Override
        public MediaEntity[] newArray(int size) {
            // A negative size is clamped to 0 instead of making the array allocation throw.
            return new MediaEntity[size < 0 ? 0 : size];
        }
    };

    public void setId(String id) {
        this.mId = id;
    }

    public void setPath(String mPath) {
        this.mPath = mPath;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public void setChecked(boolean mChecked) {
        this.mChecked = mChecked;
    }

    public void setUploaded(String mUploaded) {
        this.mUploaded = mUploaded;
    }

    /**
     * @return 获取path
     */
    public String getPath() {
        return this.mPath;
    }

    /**
     * @return 获取Name
     */
    public String getName() {
        return this.mName;
    }

    /**
     * @return 获取Type
     */
    public int getType() {
        return this.mType;
    }

    /**
     * @return 获取Checked
     */
    public boolean getChecked() {
        return this.mChecked;
    }

    /**
     * @return 获取Uploaded
     */
    public String getUploaded() {
        return this.mUploaded;
    }

    public String getId() {
        return this.mId;
    }

    /**
     * @return 获取Tag
     */
    public String getTag() {
        return mTag;
    }

    /**
     * @param tag 设置Tag
     */
    public void setTag(String tag) {
        this.mTag = tag;
    }

    /**
     * @return 获取创建时间
     */
    public long getCreateTime() {
        return mCreateTime;
    }

    /**
     * 设置媒体文件的创建时间
     */
    public void setCreateTime(long createTime) {
        this.mCreateTime = createTime;
    }

    /**
     * 获取音频时长
     */
    public String getAudioLength() {
        return mAudioLength;
    }

    /**
     * 设置音频时长
     */
    public void setAudioLength(String mAudioLength) {
        this.mAudioLength = mAudioLength;
    }
    
    /**
     * 获取所属线索编号
     */
    public int getClueId(){
        return mClueId;
    }
    /**
     * 设置所属线索编号
     */
    public void setClueId(int clueId){
        this.mClueId = clueId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mPath);
        dest.writeString(this.mName);
        dest.writeInt(this.mType);
        // The boolean is written as the string "1" or "0" to match the check in createFromParcel.
        dest.writeString(this.mChecked ? "1" : "0");
        dest.writeString(this.mUploaded);
        dest.writeString(mTag);
        dest.writeLong(mCreateTime);
        dest.writeString(mAudioLength);
        dest.writeInt(mClueId);
    }

    @Override
    public int hashCode() {
        // Hashes only the tag to stay consistent with equals, so mTag must be non-null. Changing
        // the tag of an entity already in a hash set leaves it in its old bucket.
        return mTag.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MediaEntity) {
            MediaEntity p = (MediaEntity) o;
            // Compares the other entity's tag with this one's, so all fields except mTag are
            // ignored.
            return p.getTag().equals(mTag);
        }
        return false;
    }

}
