/*
 * Wraps an ASN.1 sequence of three to five elements and converts it back again. getInstance
 * accepts null, an existing instance or an ASN1Sequence. The private constructor reads three
 * required h_2 values in order, then an optional h_2, then an optional element that it hands to
 * DHValidationParameters. toASN1Primitive writes the fields that are present back in that same
 * order, so a parsed sequence re-encodes with the same layout.
 */
package caltato;

import java.util.Enumeration;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.h_2;
import org.spongycastle.asn1.r0_2;
import org.spongycastle.asn1.r1_2;
import org.spongycastle.asn1.z0_2;
import messages.LogMessageBuilder;
import errors.ErrorMessages;

public class DHDomainParameters
    extends ASN1Object
{
    private h_2 p, g, q, j;
    private DHValidationParameters validation;

    public static DHDomainParameters getInstance(
        Object  obj)
    {
        // Null is passed through and returned as null, and an existing instance is returned
        // unchanged rather than copied.
        if (obj == null || obj instanceof DHDomainParameters)
        {
            return (DHDomainParameters)obj;
        }
        else if (obj instanceof ASN1Sequence)
        {
            return new DHDomainParameters((ASN1Sequence)obj);
        }

        // Any other type, such as a String or an unwrapped primitive, is rejected here.
        throw new IllegalArgumentException(r1_2.a(obj, LogMessageBuilder.create("Invalid DHDomainParameters: ")));
    }

    private DHDomainParameters(
        ASN1Sequence seq)
    {
        // Three required elements plus at most two optional ones give the allowed range; for
        // example, a sequence of size 2 or 6 fails before any element is read.
        if (seq.size() < 3 || seq.size() > 5)
        {
            throw new IllegalArgumentException(ErrorMessages.withSequence(seq, LogMessageBuilder.create("Bad sequence size: ")));
        }

        Enumeration e = seq.getObjects();

        this.p = r0_2.j(e.nextElement());
        this.g = r0_2.j(e.nextElement());
        this.q = r0_2.j(e.nextElement());

        // The fourth element is optional and is told apart by type: an h_2 is stored in j, and
        // anything else falls through to validation parsing.
        ASN1Encodable next = nextOptionalElement(e);

        if (next != null && next instanceof h_2)
        {
            j = r0_2.j(next);

            next = nextOptionalElement(e);
        }

        // For example, in a size-4 sequence whose last element is a sequence, j stays null and
        // validation is parsed from that element.
        if (next != null)
        {
            validation = DHValidationParameters.getInstance(next.toASN1Primitive());
        }
    }

    /**
     * Returning null when the enumeration is exhausted lets the constructor stop cleanly instead
     * of hitting NoSuchElementException.
     */
    private static ASN1Encodable nextOptionalElement(Enumeration e)
    {
        return e.hasMoreElements() ? (ASN1Encodable)e.nextElement() : null;
    }

    public h_2 getP()
    {
        return p;
    }

    public h_2 getG()
    {
        return g;
    }

    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(this.p);
        v.add(this.g);
        v.add(this.q);

        // Absent optional fields are skipped, so a three-element input re-encodes to exactly three
        // elements.
        if (this.j != null)
        {
            v.add(this.j);
        }

        if (this.validation != null)
        {
            v.add(this.validation);
        }

        return new z0_2(v);
    }
}
