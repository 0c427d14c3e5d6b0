/*
 * Rebuilds objects from an Android Parcel for one of thirty record types, and the int kind fixed
 * at construction picks the type for both createFromParcel and newArray. Most kinds read a
 * SafeParcel object. validateObjectHeader gives the end position, the low 16 bits of each field
 * header name the field, known fields are read into locals that start as null, zero or false, and
 * other fields are skipped. ensureAtEnd then checks the reader stopped exactly at the end before
 * the constructor runs. Kinds 9, 11, 12, 15 and 17 parse one plain string instead, kind 28 maps
 * one int through IndexedEnum.fromIndex, and every kind outside 0 to 28 reads LongByteArrays.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fido.common.Transport;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

/**
 * Parcelable creator shared by several parcelable types; {@code kind} selects which type is read.
 */
public final class ParcelCreatorByKind implements Parcelable.Creator {
    /**
     * Set once by the constructor and read by both methods, so each kind value must map to the
     * same type in createFromParcel and in newArray. Any value outside 0 to 28, including a
     * negative one, selects LongByteArrays.
     */
    public final int kind;

    /**
     * Reads one object of the kind's type from in, starting at its current position and leaving it
     * just past that object. Checked parse failures are rethrown wrapped in RuntimeException,
     * because Parcelable.Creator.createFromParcel declares no checked exceptions.
     */
    @Override
    public final Object createFromParcel(Parcel in) {
        // Shared by the boolean kinds 0, 1, 14, 21 and 23. Each call runs only one branch, so flag
        // starts false and stays false when the parcel lacks field 1.
        boolean flag = false;
        switch (kind) {
            case 0:
                // validateObjectHeader reads the object header and returns the position where the
                // object's payload ends, and the loop below reads fields until it reaches that
                // position.
                int header = SafeParcelReader.validateObjectHeader(in);
                // dataPosition moves forward as each field is read or skipped, so every pass
                // either consumes a field or skips it and the loop ends at the payload end.
                while (in.dataPosition() < header) {
                    int header2 = in.readInt();
                    // The char cast keeps the low 16 bits of the header, which hold the field id,
                    // while the reader methods take the size from the full header. Every id except
                    // 1 is skipped, so extra fields are passed over instead of causing a failure.
                    if ((char) header2 != 1) {
                        SafeParcelReader.skipUnknownField(in, header2);
                    } else {
                        flag = SafeParcelReader.readBoolean(in, header2);
                    }
                }
                // ensureAtEnd checks that the position landed exactly on the end returned by
                // validateObjectHeader and throws a parse exception if it did not. A field read
                // that consumed the wrong number of bytes shows up here.
                SafeParcelReader.ensureAtEnd(in, header);
                // A parcel without field 1 yields new BooleanFlag(false).
                return new BooleanFlag(flag);
            case 1:
                int header3 = SafeParcelReader.validateObjectHeader(in);
                while (in.dataPosition() < header3) {
                    int header4 = in.readInt();
                    if ((char) header4 != 1) {
                        SafeParcelReader.skipUnknownField(in, header4);
                    } else {
                        flag = SafeParcelReader.readBoolean(in, header4);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, header3);
                // Same wire layout as kind 0 and only the returned type differs, so kinds 0 and 1
                // cannot be told apart from the bytes alone.
                return new ToggleFlag(flag);
            case 2:
                int header5 = SafeParcelReader.validateObjectHeader(in);
                // Stays null when field 1 is absent, and the StringValue is then built with null.
                String value = null;
                while (in.dataPosition() < header5) {
                    int header6 = in.readInt();
                    if ((char) header6 != 1) {
                        SafeParcelReader.skipUnknownField(in, header6);
                    } else {
                        value = SafeParcelReader.createString(in, header6);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, header5);
                return new StringValue(value);
            case 3:
                int header7 = SafeParcelReader.validateObjectHeader(in);
                // Stays null when field 1 is absent and also when it is present with a zero-length
                // payload.
                byte[][] byteArrays = null;
                while (in.dataPosition() < header7) {
                    int header8 = in.readInt();
                    if ((char) header8 != 1) {
                        SafeParcelReader.skipUnknownField(in, header8);
                    } else {
                        // Field 1 holds an array of byte arrays that is read by hand. readSize
                        // gives the length of the field's payload in bytes, and the position is
                        // saved so the reader can jump to the end of the field afterwards.
                        int size = SafeParcelReader.readSize(in, header8);
                        int dataPosition = in.dataPosition();
                        // A zero-length payload stands for an array that was written as null, so
                        // no count is read.
                        if (size == 0) {
                            byteArrays = null;
                        } else {
                            // The payload is an int count followed by that many byte arrays, each
                            // read with Parcel.createByteArray. For example, a count of 2
                            // allocates two slots and fills them from the next two arrays in
                            // order.
                            int count = in.readInt();
                            byte[][] arrays = new byte[count][];
                            for (int i = 0; i < count; i++) {
                                arrays[i] = in.createByteArray();
                            }
                            // Jumps to the recorded end of the field whatever the loop consumed,
                            // so the next header is read from the right place even if the payload
                            // held trailing bytes.
                            in.setDataPosition(dataPosition + size);
                            byteArrays = arrays;
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(in, header7);
                return new ByteArrayList(byteArrays);
            case 4:
                // CompositeRecord uses field ids 2 through 12. There is no id 1, so a field 1
                // would be skipped by the default branch.
                int header9 = SafeParcelReader.validateObjectHeader(in);
                StringTriple stringTriple = null;
                QuadStringRecord quadStringRecord = null;
                byte[] bytes = null;
                ArrayList<StringIntPair> stringIntPairs = null;
                Double d = null;
                ArrayList<TransportBundle> transportBundles = null;
                StringBooleanStrings stringBooleanStrings = null;
                Integer number = null;
                StringPair stringPair = null;
                String text = null;
                TenFieldRecord tenFieldRecord = null;
                while (in.dataPosition() < header9) {
                    int header10 = in.readInt();
                    // Nested objects are of types this creator also builds under other kinds:
                    // StringTriple (8), QuadStringRecord (10), StringIntPair (7), TransportBundle
                    // (6), StringBooleanStrings (27), StringPair (13) and TenFieldRecord (20).
                    // Each one is read here through that type's own CREATOR.
                    switch ((char) header10) {
                        case 2:
                            stringTriple = (StringTriple) SafeParcelReader.createParcelable(in, header10, StringTriple.CREATOR);
                            break;
                        case 3:
                            quadStringRecord = (QuadStringRecord) SafeParcelReader.createParcelable(in, header10, QuadStringRecord.CREATOR);
                            break;
                        case 4:
                            bytes = SafeParcelReader.createByteArray(in, header10);
                            break;
                        case 5:
                            // createTypedList reads a list whose elements come from
                            // StringIntPair.CREATOR, and the local stays null when field 5 is
                            // absent.
                            stringIntPairs = SafeParcelReader.createTypedList(in, header10, StringIntPair.CREATOR);
                            break;
                        case 6:
                            // The optional Double is read by hand. Size 0 means null, size 8 means
                            // one double follows, and any other size throws; for example, a header
                            // giving size 4 fails with "Expected size 8 got 4".
                            int doubleSize = SafeParcelReader.readSize(in, header10);
                            if (doubleSize == 0) {
                                d = null;
                                break;
                            } else {
                                if (doubleSize != 8) throw new SafeParcelReader.ParseException("Expected size 8 got " + doubleSize, in);
                                d = Double.valueOf(in.readDouble());
                                break;
                            }
                        case 7:
                            transportBundles = SafeParcelReader.createTypedList(in, header10, TransportBundle.CREATOR);
                            break;
                        // The char literals '\b', '\t', '\n' and '\f' equal 8, 9, 10 and 12, so
                        // they match field ids just as the plain numbers do.
                        case '\b':
                            stringBooleanStrings = (StringBooleanStrings) SafeParcelReader.createParcelable(in, header10, StringBooleanStrings.CREATOR);
                            break;
                        case '\t':
                            // The optional Integer follows the same rule as field 6: size 0 leaves
                            // null, size 4 reads one int, and any other size throws ParseException
                            // with that size in the message.
                            int intSize = SafeParcelReader.readSize(in, header10);
                            if (intSize == 0) {
                                number = null;
                                break;
                            } else {
                                if (intSize != 4) throw new SafeParcelReader.ParseException("Expected size 4 got " + intSize, in);
                                number = Integer.valueOf(in.readInt());
                                break;
                            }
                        case '\n':
                            stringPair = (StringPair) SafeParcelReader.createParcelable(in, header10, StringPair.CREATOR);
                            break;
                        case 11:
                            text = SafeParcelReader.createString(in, header10);
                            break;
                        case '\f':
                            tenFieldRecord = (TenFieldRecord) SafeParcelReader.createParcelable(in, header10, TenFieldRecord.CREATOR);
                            break;
                        // Ids outside 2 to 12 are skipped by the size in their header, and this
                        // keeps the loop aligned.
                        default:
                            SafeParcelReader.skipUnknownField(in, header10);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(in, header9);
                // Arguments follow field order 2 to 12, and any field missing from the parcel is
                // passed as null.
                return new CompositeRecord(stringTriple, quadStringRecord, bytes, stringIntPairs, d, transportBundles, stringBooleanStrings, number, stringPair, text, tenFieldRecord);
            case 5:
                // KeyBundle holds strings at fields 1, 2 and 8 and a byte array at field 3. Fields
                // 4 to 7 hold nested objects of the types built under kinds 25, 24, 26 and 19.
                int header11 = SafeParcelReader.validateObjectHeader(in);
                String firstString = null;
                String secondString = null;
                byte[] byteData = null;
                ByteArraysWithStrings byteArraysWithStrings = null;
                FiveByteArrays fiveByteArrays = null;
                StringIntInt stringIntInt = null;
                QuadSlotRecord quadSlotRecord = null;
                String lastString = null;
                while (in.dataPosition() < header11) {
                    int header12 = in.readInt();
                    switch ((char) header12) {
                        case 1:
                            firstString = SafeParcelReader.createString(in, header12);
                            break;
                        case 2:
                            secondString = SafeParcelReader.createString(in, header12);
                            break;
                        case 3:
                            byteData = SafeParcelReader.createByteArray(in, header12);
                            break;
                        case 4:
                            byteArraysWithStrings = (ByteArraysWithStrings) SafeParcelReader.createParcelable(in, header12, ByteArraysWithStrings.CREATOR);
                            break;
                        case 5:
                            fiveByteArrays = (FiveByteArrays) SafeParcelReader.createParcelable(in, header12, FiveByteArrays.CREATOR);
                            break;
                        case 6:
                            stringIntInt = (StringIntInt) SafeParcelReader.createParcelable(in, header12, StringIntInt.CREATOR);
                            break;
                        case 7:
                            quadSlotRecord = (QuadSlotRecord) SafeParcelReader.createParcelable(in, header12, QuadSlotRecord.CREATOR);
                            break;
                        case '\b':
                            lastString = SafeParcelReader.createString(in, header12);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(in, header12);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(in, header11);
                // Arguments follow field order 1 to 8, and absent fields are passed as null.
                return new KeyBundle(firstString, secondString, byteData, byteArraysWithStrings, fiveByteArrays, stringIntInt, quadSlotRecord, lastString);
            case 6:
                // TransportBundle holds a string at field 2, a byte array at field 3 and a list of
                // FIDO Transport values at field 4. In the chain below, field 4 lands in the final
                // else because every id that is not 2, 3 or 4 is skipped first.
                int header13 = SafeParcelReader.validateObjectHeader(in);
                String transportString = null;
                byte[] transportBytes = null;
                ArrayList<Transport> transports = null;
                while (in.dataPosition() < header13) {
                    int header14 = in.readInt();
                    char c = (char) header14;
                    if (c == 2) {
                        transportString = SafeParcelReader.createString(in, header14);
                    } else if (c == 3) {
                        transportBytes = SafeParcelReader.createByteArray(in, header14);
                    } else if (c != 4) {
                        SafeParcelReader.skipUnknownField(in, header14);
                    } else {
                        // Each list element is read by Transport.CREATOR.
                        transports = SafeParcelReader.createTypedList(in, header14, Transport.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, header13);
                return new TransportBundle(transportString, transportBytes, transports);
            case 7:
                // StringIntPair holds a string at field 2 and an optional Integer at field 3,
                // which is read by hand with the size-0-means-null rule.
                int header15 = SafeParcelReader.validateObjectHeader(in);
                String pairString = null;
                Integer pairInt = null;
                while (in.dataPosition() < header15) {
                    int header16 = in.readInt();
                    char c = (char) header16;
                    if (c == 2) {
                        pairString = SafeParcelReader.createString(in, header16);
                    } else if (c != 3) {
                        SafeParcelReader.skipUnknownField(in, header16);
                    } else {
                        int size = SafeParcelReader.readSize(in, header16);
                        if (size == 0) {
                            pairInt = null;
                        } else {
                            // A size other than 0 or 4, such as 8, throws with that size in the
                            // message.
                            if (size != 4) throw new SafeParcelReader.ParseException("Expected size 4 got " + size, in);
                            pairInt = Integer.valueOf(in.readInt());
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(in, header15);
                return new StringIntPair(pairString, pairInt);
            case 8:
                // StringTriple holds three strings at field ids 2, 3 and 4, which are passed to
                // the constructor in that order.
                int header17 = SafeParcelReader.validateObjectHeader(in);
                String tripleFirst = null;
                String tripleSecond = null;
                String tripleThird = null;
                while (in.dataPosition() < header17) {
                    int header18 = in.readInt();
                    char c = (char) header18;
                    if (c == 2) {
                        tripleFirst = SafeParcelReader.createString(in, header18);
                    } else if (c == 3) {
                        tripleSecond = SafeParcelReader.createString(in, header18);
                    } else if (c != 4) {
                        SafeParcelReader.skipUnknownField(in, header18);
                    } else {
                        tripleThird = SafeParcelReader.createString(in, header18);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, header17);
                return new StringTriple(tripleFirst, tripleSecond, tripleThird);
            case 9:
                // Kind 9 is not a SafeParcel object: it reads one plain string and hands it to
                // ParsedStringA.parse as is, which may be null when null was written. A
                // ParsingFailureA is wrapped so an unchecked exception reaches the caller.
                try {
                    return ParsedStringA.parse(in.readString());
                } catch (ParsingFailureA e) {
                    throw new RuntimeException(e);
                }
            case 10:
                // QuadStringRecord holds a byte array at field 2 and strings at fields 3, 4 and 5.
                int header19 = SafeParcelReader.validateObjectHeader(in);
                String recordFirst = null;
                String recordSecond = null;
                String recordThird = null;
                byte[] recordBytes = null;
                while (in.dataPosition() < header19) {
                    int header20 = in.readInt();
                    char c = (char) header20;
                    if (c == 2) {
                        recordBytes = SafeParcelReader.createByteArray(in, header20);
                    } else if (c == 3) {
                        recordFirst = SafeParcelReader.createString(in, header20);
                    } else if (c == 4) {
                        recordSecond = SafeParcelReader.createString(in, header20);
                    } else if (c != 5) {
                        SafeParcelReader.skipUnknownField(in, header20);
                    } else {
                        recordThird = SafeParcelReader.createString(in, header20);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, header19);
                // The constructor takes the three strings first and the field-2 byte array last,
                // so its argument order differs from the field order.
                return new QuadStringRecord(recordFirst, recordSecond, recordThird, recordBytes);
            case 11:
                try {
                    // Unlike kinds 9, 12, 15 and 17, this kind turns a null string into the empty
                    // string before parsing, so ParsedStringB.parse never receives null.
                    String readString = in.readString();
                    if (readString == null) {
                        readString = "";
                    }
                    return ParsedStringB.parse(readString);
                } catch (ParsingFailureE e) {
                    throw new RuntimeException(e);
                }
            case 12:
                try {
                    // Parses the raw string directly and wraps failures the same way kind 9 does.
                    return ParsedStringC.parse(in.readString());
                } catch (ParsingFailureH e) {
                    throw new RuntimeException(e);
                }
            case 13:
                // StringPair holds strings at fields 2 and 3, which are passed in that order, and
                // each is null when absent.
                int header21 = SafeParcelReader.validateObjectHeader(in);
                String pairFirst = null;
                String pairSecond = null;
                while (in.dataPosition() < header21) {
                    int header22 = in.readInt();
                    char c = (char) header22;
                    if (c == 2) {
                        pairFirst = SafeParcelReader.createString(in, header22);
                    } else if (c != 3) {
                        SafeParcelReader.skipUnknownField(in, header22);
                    } else {
                        pairSecond = SafeParcelReader.createString(in, header22);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, header21);
                return new StringPair(pairFirst, pairSecond);
            case 14:
                // Same layout as kinds 0, 1 and 21, with a boolean at field 1 that defaults to
                // false.
                int header23 = SafeParcelReader.validateObjectHeader(in);
                while (in.dataPosition() < header23) {
                    int header24 = in.readInt();
                    if ((char) header24 != 1) {
                        SafeParcelReader.skipUnknownField(in, header24);
                    } else {
                        flag = SafeParcelReader.readBoolean(in, header24);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, header23);
                return new BooleanFlagTwo(flag);
            case 15:
                try {
                    // Passes the raw string, possibly null, to ParsedStringD.parse and wraps
                    // ParsingFailureS.
                    return ParsedStringD.parse(in.readString());
                } catch (ParsingFailureS e) {
                    throw new RuntimeException(e);
                }
            case 16:
                // ListHolder has one field, a list at id 1 whose elements are read through
                // ShortTriple.CREATOR. ShortTriple is the type this creator builds under kind 18.
                int header25 = SafeParcelReader.validateObjectHeader(in);
                ArrayList<ShortTriple> shortTriples = null;
                while (in.dataPosition() < header25) {
                    int header26 = in.readInt();
                    if ((char) header26 != 1) {
                        SafeParcelReader.skipUnknownField(in, header26);
                    } else {
                        shortTriples = SafeParcelReader.createTypedList(in, header26, ShortTriple.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, header25);
                return new ListHolder(shortTriples);
            case 17:
                try {
                    // Passes the raw string, possibly null, to ParsedStringE.parse and wraps
                    // ParsingFailureD.
                    return ParsedStringE.parse(in.readString());
                } catch (ParsingFailureD e) {
                    throw new RuntimeException(e);
                }
            case 18:
                // ShortTriple holds an int at field 1 and two shorts at fields 2 and 3, and any
                // field that is absent stays 0.
                int header27 = SafeParcelReader.validateObjectHeader(in);
                int intValue = 0;
                short firstShort = 0;
                short secondShort = 0;
                while (in.dataPosition() < header27) {
                    int header28 = in.readInt();
                    char c = (char) header28;
                    if (c == 1) {
                        intValue = SafeParcelReader.readInt(in, header28);
                    } else if (c == 2) {
                        // A short travels as a 4-byte int, so any other size throws. The cast
                        // keeps only the low 16 bits, so a stored 70000 becomes 4464 and a stored
                        // 40000 becomes -25536.
                        if (SafeParcelReader.readSize(in, header28) != 4) throw new SafeParcelReader.ParseException("Expected size 4", in);
                        firstShort = (short) in.readInt();
                    } else if (c != 3) {
                        SafeParcelReader.skipUnknownField(in, header28);
                    } else {
                        // Field 3 uses the same size check and truncating cast as field 2.
                        if (SafeParcelReader.readSize(in, header28) != 4) throw new SafeParcelReader.ParseException("Expected size 4", in);
                        secondShort = (short) in.readInt();
                    }
                }
                SafeParcelReader.ensureAtEnd(in, header27);
                return new ShortTriple(intValue, firstShort, secondShort);
            case 19:
                // QuadSlotRecord holds four nested objects at fields 1 to 4, of the types built
                // under kinds 16, 22, 21 and 23.
                int header29 = SafeParcelReader.validateObjectHeader(in);
                ListHolder listHolder = null;
                BytePair bytePair = null;
                BooleanFlagThree booleanFlagThree = null;
                ByteBooleanPair byteBooleanPair = null;
                while (in.dataPosition() < header29) {
                    int header30 = in.readInt();
                    char c = (char) header30;
                    if (c == 1) {
                        listHolder = (ListHolder) SafeParcelReader.createParcelable(in, header30, ListHolder.CREATOR);
                    } else if (c == 2) {
                        bytePair = (BytePair) SafeParcelReader.createParcelable(in, header30, BytePair.CREATOR);
                    } else if (c == 3) {
                        booleanFlagThree = (BooleanFlagThree) SafeParcelReader.createParcelable(in, header30, BooleanFlagThree.CREATOR);
                    } else if (c != 4) {
                        SafeParcelReader.skipUnknownField(in, header30);
                    } else {
                        byteBooleanPair = (ByteBooleanPair) SafeParcelReader.createParcelable(in, header30, ByteBooleanPair.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, header29);
                return new QuadSlotRecord(listHolder, bytePair, booleanFlagThree, byteBooleanPair);
            case 20:
                // TenFieldRecord holds ten nested objects at field ids 2 through 11.
                // BooleanFlagTwo, BooleanFlag, StringValue, ToggleFlag and ByteArrayList are the
                // types built here under kinds 14, 0, 2, 1 and 3, and the ParcelHolder types are
                // read only through their own CREATORs.
                int header31 = SafeParcelReader.validateObjectHeader(in);
                ParcelHolderS parcelHolderS = null;
                ParcelHolderX parcelHolderX = null;
                BooleanFlagTwo booleanFlagTwo = null;
                ParcelHolderA0 parcelHolderA0 = null;
                ParcelHolderM parcelHolderM = null;
                BooleanFlag booleanFlag = null;
                ParcelHolderZ parcelHolderZ = null;
                StringValue stringValue = null;
                ToggleFlag toggleFlag = null;
                ByteArrayList byteArrayList = null;
                while (in.dataPosition() < header31) {
                    int header32 = in.readInt();
                    switch ((char) header32) {
                        case 2:
                            parcelHolderS = (ParcelHolderS) SafeParcelReader.createParcelable(in, header32, ParcelHolderS.CREATOR);
                            break;
                        case 3:
                            parcelHolderX = (ParcelHolderX) SafeParcelReader.createParcelable(in, header32, ParcelHolderX.CREATOR);
                            break;
                        case 4:
                            booleanFlagTwo = (BooleanFlagTwo) SafeParcelReader.createParcelable(in, header32, BooleanFlagTwo.CREATOR);
                            break;
                        case 5:
                            parcelHolderA0 = (ParcelHolderA0) SafeParcelReader.createParcelable(in, header32, ParcelHolderA0.CREATOR);
                            break;
                        case 6:
                            parcelHolderM = (ParcelHolderM) SafeParcelReader.createParcelable(in, header32, ParcelHolderM.CREATOR);
                            break;
                        case 7:
                            booleanFlag = (BooleanFlag) SafeParcelReader.createParcelable(in, header32, BooleanFlag.CREATOR);
                            break;
                        case '\b':
                            parcelHolderZ = (ParcelHolderZ) SafeParcelReader.createParcelable(in, header32, ParcelHolderZ.CREATOR);
                            break;
                        case '\t':
                            stringValue = (StringValue) SafeParcelReader.createParcelable(in, header32, StringValue.CREATOR);
                            break;
                        case '\n':
                            toggleFlag = (ToggleFlag) SafeParcelReader.createParcelable(in, header32, ToggleFlag.CREATOR);
                            break;
                        case 11:
                            byteArrayList = (ByteArrayList) SafeParcelReader.createParcelable(in, header32, ByteArrayList.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(in, header32);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(in, header31);
                // Arguments follow field order 2 to 11, and absent fields are passed as null.
                return new TenFieldRecord(parcelHolderS, parcelHolderX, booleanFlagTwo, parcelHolderA0, parcelHolderM, booleanFlag, parcelHolderZ, stringValue, toggleFlag, byteArrayList);
            case 21:
                // Same boolean-at-field-1 layout as kinds 0, 1 and 14, returned as
                // BooleanFlagThree.
                int header33 = SafeParcelReader.validateObjectHeader(in);
                while (in.dataPosition() < header33) {
                    int header34 = in.readInt();
                    if ((char) header34 != 1) {
                        SafeParcelReader.skipUnknownField(in, header34);
                    } else {
                        flag = SafeParcelReader.readBoolean(in, header34);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, header33);
                return new BooleanFlagThree(flag);
            case 22:
                // BytePair holds byte arrays at fields 1 and 2, which are passed in field order.
                int header35 = SafeParcelReader.validateObjectHeader(in);
                byte[] secondBytes = null;
                byte[] firstBytes = null;
                while (in.dataPosition() < header35) {
                    int header36 = in.readInt();
                    char c = (char) header36;
                    if (c == 1) {
                        firstBytes = SafeParcelReader.createByteArray(in, header36);
                    } else if (c != 2) {
                        SafeParcelReader.skipUnknownField(in, header36);
                    } else {
                        secondBytes = SafeParcelReader.createByteArray(in, header36);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, header35);
                return new BytePair(firstBytes, secondBytes);
            case 23:
                // ByteBooleanPair holds a boolean at field 1 and a byte array at field 2, and flag
                // stays false when field 1 is absent.
                int header37 = SafeParcelReader.validateObjectHeader(in);
                byte[] flagBytes = null;
                while (in.dataPosition() < header37) {
                    int header38 = in.readInt();
                    char c = (char) header38;
                    if (c == 1) {
                        flag = SafeParcelReader.readBoolean(in, header38);
                    } else if (c != 2) {
                        SafeParcelReader.skipUnknownField(in, header38);
                    } else {
                        flagBytes = SafeParcelReader.createByteArray(in, header38);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, header37);
                // The constructor takes the byte array first and the boolean second, which is the
                // reverse of the field order.
                return new ByteBooleanPair(flagBytes, flag);
            case 24:
                // FiveByteArrays holds byte arrays at fields 2 to 6, which are passed in field
                // order, and each is null when absent.
                int header39 = SafeParcelReader.validateObjectHeader(in);
                byte[] firstArray = null;
                byte[] secondArray = null;
                byte[] thirdArray = null;
                byte[] fourthArray = null;
                byte[] fifthArray = null;
                while (in.dataPosition() < header39) {
                    int header40 = in.readInt();
                    char c = (char) header40;
                    if (c == 2) {
                        firstArray = SafeParcelReader.createByteArray(in, header40);
                    } else if (c == 3) {
                        secondArray = SafeParcelReader.createByteArray(in, header40);
                    } else if (c == 4) {
                        thirdArray = SafeParcelReader.createByteArray(in, header40);
                    } else if (c == 5) {
                        fourthArray = SafeParcelReader.createByteArray(in, header40);
                    } else if (c != 6) {
                        SafeParcelReader.skipUnknownField(in, header40);
                    } else {
                        fifthArray = SafeParcelReader.createByteArray(in, header40);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, header39);
                return new FiveByteArrays(firstArray, secondArray, thirdArray, fourthArray, fifthArray);
            case 25:
                // ByteArraysWithStrings holds byte arrays at fields 2, 3 and 4 and a string array
                // at field 5 that is read by hand.
                int header41 = SafeParcelReader.validateObjectHeader(in);
                byte[] leadBytes = null;
                byte[] middleBytes = null;
                byte[] tailBytes = null;
                String[] strings = null;
                while (in.dataPosition() < header41) {
                    int header42 = in.readInt();
                    char c = (char) header42;
                    if (c == 2) {
                        leadBytes = SafeParcelReader.createByteArray(in, header42);
                    } else if (c == 3) {
                        middleBytes = SafeParcelReader.createByteArray(in, header42);
                    } else if (c == 4) {
                        tailBytes = SafeParcelReader.createByteArray(in, header42);
                    } else if (c != 5) {
                        SafeParcelReader.skipUnknownField(in, header42);
                    } else {
                        // Follows the same size-and-jump pattern as the byte[][] field of kind 3.
                        // Size 0 means null; otherwise Parcel.createStringArray reads the array
                        // and the position is moved to the recorded end of the field.
                        int size = SafeParcelReader.readSize(in, header42);
                        int dataPosition = in.dataPosition();
                        if (size == 0) {
                            strings = null;
                        } else {
                            String[] stringArray = in.createStringArray();
                            in.setDataPosition(dataPosition + size);
                            strings = stringArray;
                        }
                    }
                }
                SafeParcelReader.ensureAtEnd(in, header41);
                return new ByteArraysWithStrings(leadBytes, middleBytes, tailBytes, strings);
            case 26:
                // StringIntInt holds an int at field 2, a string at field 3 and an int at field 4.
                // The constructor takes the string first, then the field-2 int and then the
                // field-4 int, and absent ints stay 0.
                int header43 = SafeParcelReader.validateObjectHeader(in);
                String intText = null;
                int firstInt = 0;
                int secondInt = 0;
                while (in.dataPosition() < header43) {
                    int header44 = in.readInt();
                    char c = (char) header44;
                    if (c == 2) {
                        firstInt = SafeParcelReader.readInt(in, header44);
                    } else if (c == 3) {
                        intText = SafeParcelReader.createString(in, header44);
                    } else if (c != 4) {
                        SafeParcelReader.skipUnknownField(in, header44);
                    } else {
                        secondInt = SafeParcelReader.readInt(in, header44);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, header43);
                return new StringIntInt(intText, firstInt, secondInt);
            case 27:
                // StringBooleanStrings holds strings at fields 2, 4 and 5 and an optional Boolean
                // at field 3.
                int header45 = SafeParcelReader.validateObjectHeader(in);
                String leadString = null;
                Boolean optionalFlag = null;
                String middleString = null;
                String tailString = null;
                while (in.dataPosition() < header45) {
                    int header46 = in.readInt();
                    char c = (char) header46;
                    if (c == 2) {
                        leadString = SafeParcelReader.createString(in, header46);
                    } else if (c == 3) {
                        // The optional Boolean is stored as a 4-byte int. Size 0 gives null, 0
                        // gives false and any nonzero int gives true, so a stored 2 reads as true.
                        int size = SafeParcelReader.readSize(in, header46);
                        if (size == 0) {
                            optionalFlag = null;
                        } else {
                            if (size != 4) throw new SafeParcelReader.ParseException("Expected size 4 got " + size, in);
                            optionalFlag = Boolean.valueOf(in.readInt() != 0);
                        }
                    } else if (c == 4) {
                        middleString = SafeParcelReader.createString(in, header46);
                    } else if (c != 5) {
                        SafeParcelReader.skipUnknownField(in, header46);
                    } else {
                        tailString = SafeParcelReader.createString(in, header46);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, header45);
                return new StringBooleanStrings(leadString, optionalFlag, middleString, tailString);
            case 28:
                // Kind 28 is a bare int rather than a SafeParcel object, and that int picks an
                // IndexedEnum value by index. A ParsingFailureN from fromIndex is wrapped in
                // RuntimeException.
                int index = in.readInt();
                try {
                    return IndexedEnum.fromIndex(index);
                } catch (ParsingFailureN e) {
                    throw new RuntimeException(e);
                }
            default:
                // Every kind outside 0 to 28 lands here. LongByteArrays holds a long at field 1
                // and byte arrays at fields 2, 3 and 4, and an absent long stays 0.
                int header47 = SafeParcelReader.validateObjectHeader(in);
                long longValue = 0;
                byte[] firstPart = null;
                byte[] secondPart = null;
                byte[] thirdPart = null;
                while (in.dataPosition() < header47) {
                    int header48 = in.readInt();
                    char c = (char) header48;
                    if (c == 1) {
                        longValue = SafeParcelReader.readLong(in, header48);
                    } else if (c == 2) {
                        firstPart = SafeParcelReader.createByteArray(in, header48);
                    } else if (c == 3) {
                        secondPart = SafeParcelReader.createByteArray(in, header48);
                    } else if (c != 4) {
                        SafeParcelReader.skipUnknownField(in, header48);
                    } else {
                        thirdPart = SafeParcelReader.createByteArray(in, header48);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, header47);
                return new LongByteArrays(longValue, firstPart, secondPart, thirdPart);
        }
    }

    /**
     * Allocates a typed array of the given size for the kind's type, with every slot null. It uses
     * the same kind-to-type mapping as createFromParcel, including the default to LongByteArrays,
     * so a new kind must be added to both switches under the same number.
     */
    @Override
    public final Object[] newArray(int size) {
        switch (kind) {
            case 0:
                return new BooleanFlag[size];
            case 1:
                return new ToggleFlag[size];
            case 2:
                return new StringValue[size];
            case 3:
                return new ByteArrayList[size];
            case 4:
                return new CompositeRecord[size];
            case 5:
                return new KeyBundle[size];
            case 6:
                return new TransportBundle[size];
            case 7:
                return new StringIntPair[size];
            case 8:
                return new StringTriple[size];
            case 9:
                return new ParsedStringA[size];
            case 10:
                return new QuadStringRecord[size];
            case 11:
                return new ParsedStringB[size];
            case 12:
                return new ParsedStringC[size];
            case 13:
                return new StringPair[size];
            case 14:
                return new BooleanFlagTwo[size];
            case 15:
                return new ParsedStringD[size];
            case 16:
                return new ListHolder[size];
            case 17:
                return new ParsedStringE[size];
            case 18:
                return new ShortTriple[size];
            case 19:
                return new QuadSlotRecord[size];
            case 20:
                return new TenFieldRecord[size];
            case 21:
                return new BooleanFlagThree[size];
            case 22:
                return new BytePair[size];
            case 23:
                return new ByteBooleanPair[size];
            case 24:
                return new FiveByteArrays[size];
            case 25:
                return new ByteArraysWithStrings[size];
            case 26:
                return new StringIntInt[size];
            case 27:
                return new StringBooleanStrings[size];
            case 28:
                return new IndexedEnum[size];
            default:
                return new LongByteArrays[size];
        }
    }

    /**
     * Makes no range check, since the kind only takes effect when one of the two methods switches
     * on it.
     */
    public ParcelCreatorByKind(int i) {
        this.kind = i;
    }
}
