/*
 * Implements a type that accepts any ASN.1 value except end-of-contents. For encoding, it picks a
 * branch by the runtime class of the value and hands content encoding to the singleton type for
 * that class. Unknown values are written from their stored octets, and sequence, sequence-of and
 * set-of elements are written one by one through each element's own type. Definite-length decoding
 * and content matching are refused. Indefinite-length input goes through decodeIndefiniteForm and
 * matchIndefiniteForm instead, which read nested elements through an AnyFilterStream until an
 * end-of-contents element appears.
 */
package net.belrerix.pki.encoding.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * AnyType matches any ASN1Object except EndofContents.
 *
 */

public final class AnyType extends ASN1Type {

    /**
     * Single shared instance; the private constructor keeps getInstance the only way to obtain it.
     */
    private static final AnyType value = new AnyType();

    private AnyType() {
    }

    /**
     * Get an instance of AnyType
     *
     * @return the AnyType instance
     */
    public static AnyType getInstance() {
        return value;
    }

    /**
     * Encode of content.
     */
    @Override
    protected void encodeContent(OutputStream out, ASN1Object input) throws IOException, ASN1Exception {
        // Writes content only: ASN1Type.encode has already written this value's own tag and
        // length. Each branch delegates to the matching type's encodeContent.
        if(input instanceof Boolean) {
            BooleanType.getInstance().encodeContent(out, input);
        } else if(input instanceof Integer) {
            IntegerType.getInstance().encodeContent(out, input);
        } else if(input instanceof OctetString) {
            OctetStringType.getInstance().encodeContent(out, input);
        } else if(input instanceof BitString) {
            BitStringType.getInstance().encodeContent(out, input);
        } else if(input instanceof Null) {
            NullType.getInstance().encodeContent(out, input);
        } else if(input instanceof ObjectIdentifier) {
            ObjectIdentifierType.getInstance().encodeContent(out, input);
        } else if(input instanceof Enumerated) {
            EnumeratedType.getInstance().encodeContent(out, input);
        } else if(input instanceof UTF8String) {
            UTF8StringType.getInstance().encodeContent(out, input);
        } else if(input instanceof NumericString) {
            NumericStringType.getInstance().encodeContent(out, input);
        } else if(input instanceof PrintableString) {
            PrintableStringType.getInstance().encodeContent(out, input);
        } else if(input instanceof TeletexString) {
            TeletexStringType.getInstance().encodeContent(out, input);
        } else if(input instanceof VideotexString) {
            VideotexStringType.getInstance().encodeContent(out, input);
        } else if(input instanceof IA5String) {
            IA5StringType.getInstance().encodeContent(out, input);
        } else if(input instanceof GraphicString) {
            GraphicStringType.getInstance().encodeContent(out, input);
        } else if(input instanceof VisibleString) {
            VisibleStringType.getInstance().encodeContent(out, input);
        } else if(input instanceof GeneralString) {
            GeneralStringType.getInstance().encodeContent(out, input);
        } else if(input instanceof UniversalString) {
            UniversalStringType.getInstance().encodeContent(out, input);
        } else if(input instanceof BMPString) {
            BMPStringType.getInstance().encodeContent(out, input);
        } else if(input instanceof UTCTime) {
            UTCTimeType.getInstance().encodeContent(out, input);
        } else if(input instanceof GeneralizedTime) {
            GeneralizedTimeType.getInstance().encodeContent(out, input);
        } else if(input instanceof Unknown) {
            // Unknown values carry their octets already prepared, so getEncode is written
            // unchanged and no type is consulted.
            out.write(((Unknown)input).getEncode());
            return;
        } else if (input instanceof Sequence) {
            Sequence seq = (Sequence) input;
            // Elements that get returns as null are skipped and add no octets. Every other element
            // is written as a full tag, length and content encoding through its own type.
            int num = seq.size(true);
            for (int i = 0; i < num; i++) {
                ASN1Object element = seq.get(i, true);
                if (element == null) {
                    continue;
                } else {
                    ASN1Type type = element.getASN1Type();
                    type.encode(out, element);
                }
            }
        } else if (input instanceof SequenceOf) {
            SequenceOf seq = (SequenceOf) input;
            int num = seq.size();
            // Elements are written in stored index order, each as a complete encoding.
            for (int i = 0; i < num; i++) {
                ASN1Object element = seq.get(i);
                ASN1Type type = element.getASN1Type();
                type.encode(out, element);
            }
        } else if (input instanceof SetOf) {
            SetOf seq = (SetOf) input;
            int num = seq.size();
            // Same as sequence-of: stored index order, with no reordering of elements here.
            for (int i = 0; i < num; i++) {
                ASN1Object element = seq.get(i);
                ASN1Type type = element.getASN1Type();
                type.encode(out, element);
            }
        } else if(input instanceof TaggedValue) {
            TaggedValue taggedValue = ((TaggedValue)input);
            ASN1Object innerValue = taggedValue.getInnerValue();
            // For an implicit tag, the outer tag takes the place of the inner one, so only the
            // inner content follows. Otherwise the whole inner encoding, with its own tag and
            // length, is nested as the content.
            if(taggedValue.isImplicitType()) {
                innerValue.getASN1Type().encodeContent(out, innerValue);
            }else{
                innerValue.getASN1Type().encode(out, innerValue);
            }
        } else {
            // Reached by any ASN1Object class not listed above, including values this method
            // cannot encode.
            throw new ASN1Exception("unknow asn1 value?");
        }
    }

    /**
     * Match the type.
     *
     * @param input the ASN1 Object
     * @return true,if the type is matched ; false,other else.
     */
    @Override
    public boolean match(ASN1Object input) {
        // Refusing end-of-contents lets the choice of any and end-of-contents in the
        // indefinite-form loops tell the terminator apart from an ordinary element.
        if(input instanceof EndofContents) {
            return false;
        }
        return true;
    }

    /**
     * This type has no fixed content format, so the ordinary content-decoding path always fails.
     */
    @Override
    protected ASN1Object decodeContent(boolean isConstructed, byte[] content) throws ASN1Exception {
        throw new ASN1Exception("any does not support decodeContent");
    }

    /**
     * Indefinite content is handled by decodeIndefiniteForm instead, which also receives the tag
     * class and number.
     */
    @Override
    protected ASN1Object decodeIndefiniteFormContent(InputStream in, ASN1Object.LongOutputParam outParam)
    throws IOException, ASN1Exception {
        throw new ASN1Exception("any does not support decodeIndefiniteFormContent");
    }

    /**
     * 解码不确定长度编码的内容,直到读到EndofContents,返回包含所读数据的Unknown对象
     *
     */

    ASN1Object decodeIndefiniteForm(int tagClass, int number, InputStream in, ASN1Object.LongOutputParam outParam)
    throws IOException, ASN1Exception {
        // Builds a two-way choice on each call. Any element other than end-of-contents is taken by
        // the any alternative, and the terminator by the other alternative.
        ASN1Type choiceType;
        choiceType = new ChoiceType();
        ((ChoiceType)choiceType).add("any",getInstance());
        ((ChoiceType)choiceType).add("endofContents",EndofContentsType.getInstance());
        long totalLength = 0;
        ASN1Object value = null;
        ASN1Object.LongOutputParam tempOutParam = new ASN1Object.LongOutputParam();
        // Reading through the filter stream keeps a copy of every consumed octet, so the nested
        // elements can be returned as raw bytes.
        AnyFilterStream anyFilterStream = new AnyFilterStream(in);
        while(true){
            value = ASN1Object.decode(anyFilterStream, choiceType, tempOutParam);
            // Adds the length that decode reports for each element. Example: elements reported as
            // 5 and 7 octets, followed by a 2-octet end-of-contents, leave outParam at 14. The
            // loop ends only by returning here or by an exception from decode.
            totalLength+=tempOutParam.value;
            if(value instanceof EndofContents){//最后一个元素是否为ENDOFCONTENTS
                outParam.value = totalLength;
                // The captured octets come from toByteArray, which leaves out the last chunk the
                // filter stream recorded.
                return new Unknown(tagClass,number, true,true,anyFilterStream.toByteArray());//返回不确定长度编码的数据
            }
        }
    }


    boolean matchIndefiniteForm(boolean isConstructed, InputStream in, ASN1Object.LongOutputParam outParam)
    throws IOException {
        ChoiceType choiceType;
        // Failing to build the choice is reported as a plain mismatch, because this method can
        // only throw IOException.
        try {
            choiceType = new ChoiceType();
            choiceType.add("any",getInstance());
            choiceType.add("endofContents",EndofContentsType.getInstance());
        } catch (ASN1Exception e) {
            return false;
        }
        ASN1Type type=null;
        long totalLength=0;
        ASN1Object.LongOutputParam temp = new ASN1Object.LongOutputParam();
        AnyFilterStream anyFilterStream = new AnyFilterStream(in);
        while(true){//不停循环,直到匹配到EndofContents
            // Matches without building values. temp receives the length of each matched element.
            type = ASN1Object.getMatchType(isConstructed,anyFilterStream,choiceType,temp);//用此方法获得anyfilterStream的匹配类型
            if(type==null){//如果为null,则说明此任意型的没法匹配上了
                return false;
            }
            totalLength += temp.value;//得到decode的长度,并对其求和
            if(type instanceof EndofContentsType){//如果type为ENDOFCONTENTS类的实例,返回真
                outParam.value = totalLength;
                return true;
            }
        }
    }

    /**
     * Match constructed.
     *
     * @param isConstructed the is constructed
     * @return true, if successful
     */
    @Override
    protected boolean matchConstructed(boolean isConstructed) {
        // Accepts both primitive and constructed encodings.
        return true;
    }

    /**
     * Match content.
     *
     * @param isIndefiniteForm the is indefinite form
     * @param isConstructed the is constructed
     * @param in the in
     * @param length the length
     * @return true, if successful
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    protected boolean matchContent(boolean isIndefiniteForm, boolean isConstructed, InputStream in, long length)
    throws IOException {
        // Definite-length content never matches through this type's content check.
        return false;
    }

    /**
     * Match indefinite form content.
     *
     * @param isConstructed the is constructed
     * @param in the in
     * @param outParam the out param
     * @return true, if successful
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    protected boolean matchIndefiniteFormContent(boolean isConstructed, InputStream in, ASN1Object.LongOutputParam outParam)
    throws IOException {
        // Indefinite content is matched by matchIndefiniteForm, not by this callback.
        return false;
    }

    /**
     * Match length form.
     *
     * @param isIndefiniteForm the is indefinite form
     * @return true, if successful
     */
    @Override
    protected boolean matchLengthForm(boolean isIndefiniteForm) {
        // Both definite and indefinite length forms are accepted.
        return true;
    }

    /**
     * Match tag.
     *
     * @param tagClass the tag class
     * @param isConstructed the is constructed
     * @param number the number
     * @return true, if successful
     */
    @Override
    protected boolean matchTag(int tagClass, boolean isConstructed, int number) {
        // Only class 0 with number 0 is refused. Class 0 with number 2, or any non-zero class with
        // number 0, still passes.
        if(tagClass==0&&number==0) {
            return false;//如果tagClass,number都为0,则为EndofContents,AnyType不匹配
        }
        return true;//其他的都匹配上
    }

}
