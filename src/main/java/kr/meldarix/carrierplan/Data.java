/*
 * Holds account figures grouped into Free, Bill, Point and Pay sections, each with a Use flag and
 * a Result code, plus collected page text and error text. The object moves between Android
 * components as a Parcelable: writeToParcel and the private Parcel constructor must list fields in
 * exactly the same order and with the same types. build renders every field into a labelled
 * plain-text report, optionally followed by the page text with form values, names and phone
 * numbers masked.
 */
package kr.meldarix.carrierplan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields are public and written directly by callers. Numeric figures start at -1 and Result codes
 * at C.SYNC_UNKNOWN, so a report shows which values were never set.
 */
public class Data implements Parcelable
{
    //--------------------------------------------------------------------------------
    
    public int LoginResult = C.SYNC_UNKNOWN;
    /**
     * Free and Bill start enabled (Use = 1) while Point and Pay start at 0.
     */
    public int FreeUse = 1, FreeResult = C.SYNC_UNKNOWN, FreePhoneNormal = -1, FreePhoneNormalTotal = -1, FreePhoneLimit = -1, FreePhoneLimitTotal = -1;
    public float FreePhonePrice = -1.0f, FreePhonePriceTotal = -1.0f;
    public int FreeMessageNormalPrice = -1, FreeMessageNormalPriceTotal = -1, FreeMessageLimitPrice = -1, FreeMessageLimitPriceTotal = -1;
    public int FreeMessageNormalCount = -1, FreeMessageNormalCountTotal = -1, FreeMessageLimitCount = -1, FreeMessageLimitCountTotal = -1;
    public int FreeDataNormal = -1, FreeDataNormalTotal = -1, FreeDataUnlimit = -1, FreeDataUnlimitTotal = -1;
    public float FreeDataPrice = -1.0f, FreeDataPriceTotal = -1.0f;
    public int FreeDataWibro = -1, FreeDataWibroTotal = -1;
    public int FreeControl = -1, FreeControlTotal = -1;
    /**
     * Strings may stay null; build then prints the word null under their labels.
     */
    public String FreeTable = null, FreeTable1 = null, FreeTable2 = null, FreeTable3 = null;
    /**
     * StringBuffers are appended to in place and travel through the Parcel as Serializable
     * objects.
     */
    public StringBuffer FreeList = new StringBuffer();
    public int BillUse = 1, BillResult = C.SYNC_UNKNOWN, BillPhone = -1, BillMessage = -1, BillData = -1, BillTotal = -1;
    public String BillTable = null;
    public StringBuffer BillList = new StringBuffer();
    public int PointUse = 0, PointResult = C.SYNC_UNKNOWN, PointFree = -1, PointTotal = -1;
    public String PointCard = null, PointGrade = null;
    public StringBuffer PointList = new StringBuffer();
    public int PayUse = 0, PayResult = C.SYNC_UNKNOWN;
    public StringBuffer PayList = new StringBuffer();
    /**
     * Exception is a field, distinct from the exception argument of build; the report prints this
     * one under EXCEPTION.
     */
    public StringBuffer Html = new StringBuffer(), Exception = new StringBuffer();
    
    // for local use only
    public String SkSvcMgmtNum = null;

    //--------------------------------------------------------------------------------

    public Data()
    {
        super();
    }
    
    /**
     * Reads fields in the exact order writeToParcel writes them; a mismatch shifts every later
     * value. SkSvcMgmtNum is neither written nor read, so a recreated object has it null.
     */
    private Data(Parcel in)
    {
        super();
        
        LoginResult = in.readInt();
        FreeUse = in.readInt(); FreeResult = in.readInt(); FreePhoneNormal = in.readInt(); FreePhoneNormalTotal = in.readInt(); FreePhoneLimit = in.readInt(); FreePhoneLimitTotal = in.readInt();
        FreePhonePrice = in.readFloat(); FreePhonePriceTotal = in.readFloat();
        FreeMessageNormalPrice = in.readInt(); FreeMessageNormalPriceTotal = in.readInt(); FreeMessageLimitPrice = in.readInt(); FreeMessageLimitPriceTotal = in.readInt();
        FreeMessageNormalCount = in.readInt(); FreeMessageNormalCountTotal = in.readInt(); FreeMessageLimitCount = in.readInt(); FreeMessageLimitCountTotal = in.readInt();
        FreeDataNormal = in.readInt(); FreeDataNormalTotal = in.readInt(); FreeDataUnlimit = in.readInt(); FreeDataUnlimitTotal = in.readInt();
        FreeDataPrice = in.readFloat(); FreeDataPriceTotal = in.readFloat();
        FreeDataWibro = in.readInt(); FreeDataWibroTotal = in.readInt();
        FreeControl = in.readInt(); FreeControlTotal = in.readInt();
        FreeTable = in.readString(); FreeTable1 = in.readString(); FreeTable2 = in.readString(); FreeTable3 = in.readString();
        // The cast assumes the matching writeSerializable call stored a StringBuffer.
        FreeList = (StringBuffer) in.readSerializable();
        BillUse = in.readInt(); BillResult = in.readInt(); BillPhone = in.readInt(); BillMessage = in.readInt(); BillData = in.readInt(); BillTotal = in.readInt();
        BillTable = in.readString();
        BillList = (StringBuffer) in.readSerializable();
        PointUse = in.readInt(); PointResult = in.readInt(); PointFree = in.readInt(); PointTotal = in.readInt();
        PointCard = in.readString(); PointGrade = in.readString();
        PointList = (StringBuffer) in.readSerializable();
        PayUse = in.readInt(); PayResult = in.readInt();
        PayList = (StringBuffer) in.readSerializable();
        Html = (StringBuffer) in.readSerializable();
        Exception = (StringBuffer) in.readSerializable();
    }
    
    //--------------------------------------------------------------------------------
    
    public int describeContents()
    {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }
    
    /**
     * Any field added here must be read at the same position in the Parcel constructor, with the
     * matching read method for its type.
     */
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(LoginResult);
        out.writeInt(FreeUse); out.writeInt(FreeResult); out.writeInt(FreePhoneNormal); out.writeInt(FreePhoneNormalTotal); out.writeInt(FreePhoneLimit); out.writeInt(FreePhoneLimitTotal);
        out.writeFloat(FreePhonePrice); out.writeFloat(FreePhonePriceTotal);
        out.writeInt(FreeMessageNormalPrice); out.writeInt(FreeMessageNormalPriceTotal); out.writeInt(FreeMessageLimitPrice); out.writeInt(FreeMessageLimitPriceTotal);
        out.writeInt(FreeMessageNormalCount); out.writeInt(FreeMessageNormalCountTotal); out.writeInt(FreeMessageLimitCount); out.writeInt(FreeMessageLimitCountTotal);
        out.writeInt(FreeDataNormal); out.writeInt(FreeDataNormalTotal); out.writeInt(FreeDataUnlimit); out.writeInt(FreeDataUnlimitTotal);
        out.writeFloat(FreeDataPrice); out.writeFloat(FreeDataPriceTotal);
        out.writeInt(FreeDataWibro); out.writeInt(FreeDataWibroTotal);
        out.writeInt(FreeControl); out.writeInt(FreeControlTotal);
        // writeString accepts null, and readString returns it as null.
        out.writeString(FreeTable); out.writeString(FreeTable1); out.writeString(FreeTable2); out.writeString(FreeTable3);
        out.writeSerializable(FreeList);
        out.writeInt(BillUse); out.writeInt(BillResult); out.writeInt(BillPhone); out.writeInt(BillMessage); out.writeInt(BillData); out.writeInt(BillTotal);
        out.writeString(BillTable);
        out.writeSerializable(BillList);
        out.writeInt(PointUse); out.writeInt(PointResult); out.writeInt(PointFree); out.writeInt(PointTotal);
        out.writeString(PointCard); out.writeString(PointGrade);
        out.writeSerializable(PointList);
        out.writeInt(PayUse); out.writeInt(PayResult);
        out.writeSerializable(PayList);
        out.writeSerializable(Html);
        out.writeSerializable(Exception);
    }
    
    /**
     * Android looks up this static field by the name CREATOR to rebuild Data objects from a
     * Parcel.
     */
    public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>()
    {
        public Data createFromParcel(Parcel in)
        {
            return new Data(in);
        }
        
        // Supplies typed arrays when the framework unpacks a list of Data objects.
        public Data[] newArray(int size)
        {
            return new Data[size];
        }
    };

    //--------------------------------------------------------------------------------

    public String build(Context context, String id, boolean html, int carrier, String exception)
    {
        // The report is built line by line, with each field given a "* Name: " label and groups
        // separated by blank lines.
        StringBuilder r = new StringBuilder();
        
        try
        {
            PackageInfo pi;
            
            // Reads this app's own version. If lookup fails, the error is traced and the report
            // simply starts without version lines.
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            r.append("\n* VERSION_CODE: ").append(pi.versionCode);
            r.append("\n* VERSION_NAME: ").append(pi.versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Trace.error(e);
        }
        
        // The time is taken when the report is built, not when the figures were set.
        r.append("\n* TIME: ").append(C.formatDate(System.currentTimeMillis()));
        
        r.append("\n* MODEL: ").append(Build.MODEL);
        r.append("\n* ID: ").append(id);
        // carrier is a code that C.getCarrierString turns into text for the report.
        r.append("\n* CARRIER: ").append(C.getCarrierString(carrier));
        
        r.append("\n* FreeUse: ").append(FreeUse);
        r.append("\n* BillUse: ").append(BillUse);
        r.append("\n* PointUse: ").append(PointUse);
        r.append("\n* PayUse: ").append(PayUse);
        // The flags come first, then the result codes, then phone, message, data and control
        // figures, each group ending with its Bill counterpart.
        r.append("\n");
        r.append("\n* LoginResult: ").append(LoginResult);
        r.append("\n* FreeResult: ").append(FreeResult);
        r.append("\n* BillResult: ").append(BillResult);
        r.append("\n* PointResult: ").append(PointResult);
        r.append("\n");
        r.append("\n* FreePhoneNormal: ").append(FreePhoneNormal);
        r.append("\n* FreePhoneNormalTotal: ").append(FreePhoneNormalTotal);
        r.append("\n* FreePhoneLimit: ").append(FreePhoneLimit);
        r.append("\n* FreePhoneLimitTotal: ").append(FreePhoneLimitTotal);
        r.append("\n* FreePhonePrice: ").append(FreePhonePrice);
        r.append("\n* FreePhonePriceTotal: ").append(FreePhonePriceTotal);
        r.append("\n* BillPhone: ").append(BillPhone);
        r.append("\n");
        r.append("\n* FreeMessageNormalPrice: ").append(FreeMessageNormalPrice);
        r.append("\n* FreeMessageNormalPriceTotal: ").append(FreeMessageNormalPriceTotal);
        r.append("\n* FreeMessageLimitPrice: ").append(FreeMessageLimitPrice);
        r.append("\n* FreeMessageLimitPriceTotal: ").append(FreeMessageLimitPriceTotal);
        r.append("\n* FreeMessageNormalCount: ").append(FreeMessageNormalCount);
        r.append("\n* FreeMessageNormalCountTotal: ").append(FreeMessageNormalCountTotal);
        r.append("\n* FreeMessageLimitCount: ").append(FreeMessageLimitCount);
        r.append("\n* FreeMessageLimitCountTotal: ").append(FreeMessageLimitCountTotal);
        r.append("\n* BillMessage: ").append(BillMessage);
        r.append("\n");
        r.append("\n* FreeDataNormal: ").append(FreeDataNormal);
        r.append("\n* FreeDataNormalTotal: ").append(FreeDataNormalTotal);
        r.append("\n* FreeDataUnlimit: ").append(FreeDataUnlimit);
        r.append("\n* FreeDataUnlimitTotal: ").append(FreeDataUnlimitTotal);
        r.append("\n* FreeDataPrice: ").append(FreeDataPrice);
        r.append("\n* FreeDataPriceTotal: ").append(FreeDataPriceTotal);
        r.append("\n* FreeDataWibro: ").append(FreeDataWibro);
        r.append("\n* FreeDataWibroTotal: ").append(FreeDataWibroTotal);
        r.append("\n* BillData: ").append(BillData);
        r.append("\n");
        r.append("\n* FreeControl: ").append(FreeControl);
        r.append("\n* FreeControlTotal: ").append(FreeControlTotal);
        r.append("\n");
        r.append("\n* BillTotal: ").append(BillTotal);
        r.append("\n");
        r.append("\n* PointFree: ").append(PointFree);
        r.append("\n* PointTotal: ").append(PointTotal);
        r.append("\n* PointCard: ").append(PointCard);
        r.append("\n* PointGrade: ").append(PointGrade);
        r.append("\n");
        // Tables are placed after their label on a new line because they can span several lines.
        r.append("\n* FreeTable: \n").append(FreeTable);
        r.append("\n* FreeTable1: \n").append(FreeTable1);
        r.append("\n* FreeTable2: \n").append(FreeTable2);
        r.append("\n* FreeTable3: \n").append(FreeTable3);
        r.append("\n* BillTable: \n").append(BillTable);
        r.append("\n");
        r.append("\n* FreeList: \n").append(FreeList);
        r.append("\n* BillList: \n").append(BillList);
        r.append("\n* PointList: \n").append(PointList);
        r.append("\n* PayList: \n").append(PayList);
        r.append("\n");
        
        // EXCEPTION prints the object's own collected error text, and ERROR prints the text passed
        // in by the caller.
        r.append("\n* EXCEPTION: \n").append(Exception);
        r.append("\n* ERROR: \n").append(exception);
        
        // When html is false, the page text is left out of the report entirely.
        if (html == true)
        {
            // Each replaceAll is a regex pass over the current result, so the passes run in order
            // on already-masked text. Because .+? is lazy, each match stops at the first closing
            // quote, for example value="abc" becoming value="*". Empty values such as value="" are
            // not matched, and since dot does not cross line breaks, values that span lines are
            // left as they are. Names inside strong tags next to the 님 suffix are masked, and
            // numbers shaped like 010-1234-5678 become *PHONE*.
            String s = Html.toString()
            .replaceAll("name=\"ID\" value=\".+?\"", "name=\"ID\" value=\"*ID*\"")
            .replaceAll("name=\"PASSWORD\" value=\".+?\"", "name=\"PASSWORD\" value=\"*PASSWORD*\"")
            .replaceAll("name=\"Name\" value=\".+?\"", "name=\"Name\" value=\"*NAME*\"")
            .replaceAll("name=\"NickName\" value=\".+?\"", "name=\"NickName\" value=\"*NICKNAME*\"")
            .replaceAll("name=\"UserId\" value=\".+?\"", "name=\"UserId\" value=\"*USERID*\"")
            .replaceAll("value=\".+?\"", "value=\"*\"")
            .replaceAll("value = \".+?\"", "value = \"*\"")
            .replaceAll("value='.+?'", "value='*'")
            .replaceAll("value = '.+?'", "value = '*'")
            .replaceAll("<strong>(.+?)님</strong>", "<strong>*NAME*님</strong>")
            .replaceAll("<strong>(.+?)</strong>님", "<strong>*NAME*</strong>님")
            .replaceAll("010-\\d{4}-\\d{4}", "*PHONE*");
            
            // Only the masked copy is appended; the Html field itself is not changed.
            r.append("\n* HTML: \n").append(s);
        }
        
        return r.toString();
    }
}
