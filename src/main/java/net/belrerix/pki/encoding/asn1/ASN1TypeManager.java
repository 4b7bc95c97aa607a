/*
 * Builds a name-to-type registry of ASN.1 structures once and hands it out through a single
 * instance: X.509 certificates, names, general names, CRL issuing distribution points and a few
 * PKCS items. The constructor runs define, which creates each type through the sequence, choice,
 * tagged and put helpers. Each helper returns its type so later definitions can nest it, and
 * stores it under its name. Lookups are plain map reads.
 */
package net.belrerix.pki.encoding.asn1;

import java.util.HashMap;

/**
 * The named ASN.1 types of the PKIX modules (RFC 5280 and the PKCS) that the SDK decodes.
 */
public final class ASN1TypeManager {
    /**
     * Created in the static initialiser, so define runs once; an IllegalStateException from the
     * constructor then surfaces as an ExceptionInInitializerError on first use of the class.
     */
    private static final ASN1TypeManager instance = new ASN1TypeManager();
    /**
     * Written only by the private helpers while define runs.
     */
    private final HashMap<String, ASN1Type> types = new HashMap<String, ASN1Type>();

    private ASN1TypeManager() {
        try {
            define();
        } catch (ASN1Exception e) {
            throw new IllegalStateException("bad type definition: " + e.getMessage());
        }
    }

    public static ASN1TypeManager getInstance() {
        return instance;
    }

    /**
     * @return the type of that name, or null
     */
    public ASN1Type get(String name) {
        // Returns null for an undefined name; keys are exact strings, dotted ones such as
        // IssuingDistributionPoint.indirectCRL included.
        return types.get(name);
    }

    /**
     * Components come in threes. Any non-null third entry makes the component optional, and only
     * an ASN1Object third entry also becomes its default. A length that is not a multiple of three
     * throws ArrayIndexOutOfBoundsException.
     */
    private SequenceType sequence(String name, Object... components) throws ASN1Exception {
        SequenceType t = new SequenceType();
        for (int i = 0; i < components.length; i += 3) {
            t.add((String) components[i], (ASN1Type) components[i + 1], components[i + 2] != null, components[i + 2] instanceof ASN1Object ? (ASN1Object) components[i + 2] : null);
        }
        types.put(name, t);
        return t;
    }

    /**
     * Items come in pairs of alternative name and type, added in the order given.
     */
    private ChoiceType choice(String name, Object... items) throws ASN1Exception {
        ChoiceType t = new ChoiceType();
        for (int i = 0; i < items.length; i += 2) {
            t.add((String) items[i], (ASN1Type) items[i + 1]);
        }
        types.put(name, t);
        return t;
    }

    /**
     * The class is always context-specific (0x80); only the number, the implicit flag and the
     * inner type vary.
     */
    private TaggedType tagged(String name, int number, boolean implicit, ASN1Type inner) throws ASN1Exception {
        TaggedType t = new TaggedType(0x80, number, implicit, inner);
        types.put(name, t);
        return t;
    }

    /**
     * Generic so the caller keeps the concrete type, such as SetOfType for rdn, without a cast.
     */
    private <T extends ASN1Type> T put(String name, T type) {
        types.put(name, type);
        return type;
    }

    // each component: name, type, and null (required), OPTIONAL (optional) or a default value
    private void define() throws ASN1Exception {
        // Only its being a non-null String matters: sequence makes the component optional and,
        // since a String is not an ASN1Object, sets no default.
        final String OPTIONAL = "optional";
        ASN1Type any = AnyType.getInstance();
        ASN1Type oid = ObjectIdentifierType.getInstance();
        ASN1Type integer = IntegerType.getInstance();
        ASN1Type ia5 = IA5StringType.getInstance();

        SequenceType algorithmIdentifier = sequence("AlgorithmIdentifier", "algorithm", oid, null, "parameters", any, OPTIONAL);
        SequenceType attributeTypeAndValue = sequence("AttributeTypeAndValue", "type", oid, null, "value", any, null);
        // A Name is a SEQUENCE OF RelativeDistinguishedName, each a SET OF type and value pairs,
        // as in X.509.
        SetOfType rdn = put("RelativeDistinguishedName", new SetOfType(attributeTypeAndValue));
        SequenceOfType name = put("Name", new SequenceOfType(rdn));

        // The explicit [0] wraps any element, so the inner value keeps its own tag.
        SequenceType otherName = sequence("OtherName", "type-id", oid, null, "value", new TaggedType(0x80, 0, false, any), null);
        // Not registered under a name; it is shared by x400Address, ediPartyName and the
        // certificate extensions.
        SequenceOfType anySequence = new SequenceOfType(any);
        // Follows the RFC 5280 GeneralName tags [0] to [8]. directoryName is explicit because Name
        // is a CHOICE, and the rest are implicit.
        ChoiceType generalName = choice("GeneralName",
                "otherName", new TaggedType(0x80, 0, true, otherName),
                "rfc822Name", new TaggedType(0x80, 1, true, ia5),
                "dNSName", new TaggedType(0x80, 2, true, ia5),
                "x400Address", new TaggedType(0x80, 3, true, anySequence),
                "directoryName", new TaggedType(0x80, 4, false, name),
                "ediPartyName", new TaggedType(0x80, 5, true, anySequence),
                "uniformResourceIdentifier", new TaggedType(0x80, 6, true, ia5),
                "iPAddress", new TaggedType(0x80, 7, true, OctetStringType.getInstance()),
                "registeredID", new TaggedType(0x80, 8, true, oid));
        SequenceOfType generalNames = put("GeneralNames", new SequenceOfType(generalName));

        SequenceType accessDescription = sequence("AccessDescription", "accessMethod", oid, null, "accessLocation", generalName, null);
        put("AuthorityInfoAccessSyntax", new SequenceOfType(accessDescription));

        ChoiceType displayText = choice("DisplayText", "ia5String", ia5, "visibleString", VisibleStringType.getInstance(),
                "bmpString", BMPStringType.getInstance(), "utf8String", UTF8StringType.getInstance());
        sequence("NoticeReference", "organization", displayText, null, "noticeNumbers", new SequenceOfType(integer), null);

        // DistributionPointName is a CHOICE, so distributionPoint below wraps it with an explicit
        // [0].
        ChoiceType distributionPointName = choice("DistributionPointName", "fullName", new TaggedType(0x80, 0, true, generalNames),
                "nameRelativeToCRLIssuer", new TaggedType(0x80, 1, true, rdn));
        ASN1Type bool = BooleanType.getInstance();
        // Each tagged field is stored under a dotted name and reused below to build its default
        // value.
        TaggedType dp = tagged("IssuingDistributionPoint.distributionPoint", 0, false, distributionPointName);
        TaggedType user = tagged("IssuingDistributionPoint.onlyContainsUserCerts", 1, true, bool);
        TaggedType ca = tagged("IssuingDistributionPoint.onlyContainsCACerts", 2, true, bool);
        TaggedType reasons = tagged("IssuingDistributionPoint.onlySomeReasons", 3, true, BitStringType.getInstance());
        TaggedType indirect = tagged("IssuingDistributionPoint.indirectCRL", 4, true, bool);
        TaggedType attribute = tagged("IssuingDistributionPoint.onlyContainsAttributeCerts", 5, true, bool);
        // The four boolean fields default to a TaggedValue of Boolean.False over the same tagged
        // type, so Sequence.get by name yields that value when they are absent. distributionPoint
        // and onlySomeReasons have no default and give null.
        sequence("IssuingDistributionPoint", "distributionPoint", dp, OPTIONAL,
                "onlyContainsUserCerts", user, new TaggedValue(user, Boolean.False),
                "onlyContainsCACerts", ca, new TaggedValue(ca, Boolean.False),
                "onlySomeReasons", reasons, OPTIONAL,
                "indirectCRL", indirect, new TaggedValue(indirect, Boolean.False),
                "onlyContainsAttributeCerts", attribute, new TaggedValue(attribute, Boolean.False));

        // Pairs a digest algorithm with the digest octets; BelrerixPrevCertThumbPrint is a
        // sequence of these pairs.
        SequenceType digestInfo = sequence("DigestInfo", "digestAlgorithm", algorithmIdentifier, null, "digest", OctetStringType.getInstance(), null);
        put("BelrerixPrevCertThumbPrint", new SequenceOfType(digestInfo));

        sequence("RC2CBCParameter", "rc2ParameterVersion", integer, OPTIONAL, "iv", OctetStringType.getInstance(), null);

        SequenceType spki = sequence("SubjectPublicKeyInfo", "algorithm", algorithmIdentifier, null, "subjectPublicKey", BitStringType.getInstance(), null);
        ChoiceType time = choice("Time", "utcTime", UTCTimeType.getInstance(), "generalTime", GeneralizedTimeType.getInstance());
        SequenceType validity = sequence("Validity", "notBefore", time, null, "notAfter", time, null);
        // Explicit [0] INTEGER; a certificate without it gets the default 0, which X.509 defines
        // as v1.
        TaggedType version = new TaggedType(0x80, 0, false, integer);
        // The extensions field is an explicit [3] over a sequence of any, so each extension is
        // decoded only as an AnyType element.
        SequenceType tbs = sequence("TBSCertificate",
                "version", version, new TaggedValue(version, new Integer(0)),
                "serialNumber", integer, null,
                "signature", algorithmIdentifier, null,
                "issuer", name, null,
                "validity", validity, null,
                "subject", name, null,
                "subjectPublicKeyInfo", spki, null,
                "issuerUniqueID", new TaggedType(0x80, 1, true, BitStringType.getInstance()), OPTIONAL,
                "subjectUniqueID", new TaggedType(0x80, 2, true, BitStringType.getInstance()), OPTIONAL,
                "extensions", new TaggedType(0x80, 3, false, anySequence), OPTIONAL);
        // Certificate is the to-be-signed part, the signature algorithm and the signature BIT
        // STRING, in that order.
        sequence("Certificate", "tbsCertificate", tbs, null, "signatureAlgorithm", algorithmIdentifier, null,
                "signatureValue", BitStringType.getInstance(), null);
    }
}
