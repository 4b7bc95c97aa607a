package net.belrerix.pki.encoding.asn1;

/**
 * One named alternative of a {@link ChoiceType}.
 */
final class ChoiceItem {
    final String name;
    final ASN1Type type;

    ChoiceItem(String name, ASN1Type type) {
        this.name = name;
        this.type = type;
    }
}
