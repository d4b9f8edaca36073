/*
 * Holds a seed and a counter read from an ASN.1 sequence of exactly two elements. The getInstance
 * dispatch on null, instance or sequence works the same way as in DHDomainParameters, which calls
 * it for its optional trailing element. toASN1Primitive re-encodes the two fields in the order
 * they were read.
 */
package caltato;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.h_2;
import org.spongycastle.asn1.j0_2;
import org.spongycastle.asn1.r0_2;
import org.spongycastle.asn1.r1_2;
import org.spongycastle.asn1.z0_2;
import messages.LogMessageBuilder;
import errors.ErrorMessages;

public class DHValidationParameters
    extends ASN1Object
{
    private j0_2 seed;
    private h_2 pgenCounter;

    public static DHValidationParameters getInstance(
        Object  obj)
    {
        // Null returns null and an existing instance is returned as it is.
        if (obj == null || obj instanceof DHValidationParameters)
        {
            return (DHValidationParameters)obj;
        }
        else if (obj instanceof ASN1Sequence)
        {
            return new DHValidationParameters((ASN1Sequence)obj);
        }

        throw new IllegalArgumentException(r1_2.a(obj, LogMessageBuilder.create("Invalid DHValidationParms: ")));
    }

    private DHValidationParameters(
        ASN1Sequence seq)
    {
        // The layout is purely positional, so any count other than two, including an empty
        // sequence, is rejected before elements are read.
        if (seq.size() != 2)
        {
            throw new IllegalArgumentException(ErrorMessages.withSequence(seq, LogMessageBuilder.create("Bad sequence size: ")));
        }

        // Position 0 must convert through j0_2.k and position 1 through r0_2.j; swapping them
        // would break parsing.
        seed = j0_2.k(seq.getObjectAt(0));
        pgenCounter = r0_2.j(seq.getObjectAt(1));
    }

    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();

        // The order must match the constructor's positions so that an encoded value parses back
        // the same.
        v.add(seed);
        v.add(pgenCounter);

        return new z0_2(v);
    }
}
