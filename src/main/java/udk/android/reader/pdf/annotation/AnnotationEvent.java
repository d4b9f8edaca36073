package udk.android.reader.pdf.annotation;

import java.util.List;

/**
 * The annotation (or annotations) an AnnotationListener event is about.
 */
public class AnnotationEvent {
	public Annotation current;
	public List<Annotation> currents;
	public int page;
}
