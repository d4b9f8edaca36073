package udk.android.reader.view.pdf;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PDFEvent;
import udk.android.reader.pdf.PDFListener;
import udk.android.reader.pdf.selection.RectangleSelection;
import udk.android.util.AssignChecker;

/**
 * Image 선택에 대한 Handling 용도
 */
public class ImageSelectionService implements PDFListener {
	
	private ArrayList listeners = new ArrayList();
	private PDF pdf;
	private Image selected;
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/// Constructor
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public ImageSelectionService(PDF pdf) {
		
		this.pdf = pdf;
		// Registered with the PDF for its lifetime. dispose() must be called to unregister.
		this.pdf.addListener(this);
		
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/// ( Public )
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 선택관련 리스너를 등록한다.
	 * 
	 * @param listener
	 */
	public void addListener(ImageSelectionListener listener) {
		if (listeners.contains(listener) == false) {
			listeners.add(listener);
		}
	}
	
	/**
	 * 선택된 Image를 해제 상태로 처리한다.
	 */
	public void deselect() {
		
		// Fires no event when nothing is selected.
		if (this.isSelected() == false) {
			return;
		}
		
		ImageSelectionEvent event = new ImageSelectionEvent();
		
		event.prev = selected;
		selected = null;
		event.current = null;
		
		for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
			ImageSelectionListener listener = (ImageSelectionListener) iter.next();
			listener.onImageSelectionChanged(event);
		}
	}
	
	/**
	 * 서비스를 해제한다.
	 */
	public void dispose() {
		pdf.removeListener(this);
	}
	
	/**
	 * 해당 좌표에 있는 이미지를 반환한다. 없으면 null
	 * @param pageIndex
	 * @param pageZoom
	 * @param pageX
	 * @param pageY
	 * @return
	 */
	public Image getImage(int pageIndex, float pageZoom, float pageX, float pageY) {
		
		List<Image> images = getImageList(pageIndex);
		// Returns the first hit in list order. The list is rebuilt from the PDF on every call.
		for (Image image : images) {
			RectF area = image.area(pageZoom);
			if (area.contains(pageX, pageY)) {
				return image;
			}
		}
		
		return null;
	}
	
	/**
	 * 이미지 반환
	 * @param pageIndex
	 * @param imageIndex
	 * @return
	 */
	public Image getImage(int pageIndex, int imageIndex) {
		// An out-of-range imageIndex throws IndexOutOfBoundsException.
		return getImageList(pageIndex).get(imageIndex);
	}

	/**
	 * 이미지 갯수
	 * @param pageIndex
	 * @return
	 */
	public int getImageCount(int pageIndex) {
		return getImageList(pageIndex).size();
	}
	
	/**
	 * 이미지 목록 반환
	 * @param pageIndex
	 * @return List<Image>
	 */
	public List<Image> getImageList(int pageIndex) {
		
		// A fresh list on every call, and empty when the page has no image blocks.
		List<Image> L = new ArrayList<Image>(); 
		List<RectangleSelection> images = pdf.getImageBlockList(pageIndex);
		
		if (AssignChecker.isAssigned(images) == false) {
			return L;
		}
		
		OUTER:
		for (RectangleSelection currentImg : images) {
			
			// 기존 이미지 L 중 새 이미지와 겹치는 것이 있으면 제거하고 겹친 영역의 이미지를 그자리에 넣는다.
			for (int i=0; i < L.size(); i++) {
				
				// Compiles because Image is a subtype of RectangleSelection.
				RectangleSelection existImg = L.get(i);
				RectF cR = currentImg.area(100F); // 100% 배율 기준 영역
				RectF eR = existImg.area(100F); // 100% 배율 기준 영역
				
				// intersect() shrinks eR in place to the overlap. The replacement keeps position
				// and index i, and the current block itself is not added.
				if (eR.intersect(cR)) { 

					L.remove(existImg);
					
					Image img = new Image(pdf, pageIndex, i, pdf.pgPts(pageIndex, 100f, eR));
					L.add(i, img);
					continue OUTER;
					
				}
				
			}//for
			
			L.add(new Image(pdf, pageIndex, L.size(), currentImg.getPgPts()));
			
		}
		
		return L;
	}
	
	/**
	 * 현재 선택된 이미지를 반환한다.
	 * @return
	 */
	public Image getSelected() {
		return selected;
	}
	
	/**
	 * 선택된 이미지가 존재하는지 여부를 반환한다.
	 * @return
	 */
	public boolean isSelected() {
		return selected != null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClose(PDFEvent event) {
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onMemoryLack(PDFEvent event) {
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onOpen(PDFEvent event) {
		deselect();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPDFReady(PDFEvent event) {
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStatusChanged(PDFEvent event) {
		if (event.pageEvented) {
			deselect();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStatusChanging(PDFEvent event) {
	}
	
	/**
	 * 선택관련 리스너를 제거한다.
	 * 
	 * @param listener
	 */
	public void removeListener(ImageSelectionListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * 전달된 이미지를 선택 상태로 처리한다.
	 * 
	 * @param img
	 */
	public void select(Image img) {
		
		if (this.isSelected()) {
			// Replacing a selection sends two events: first prev=old, current=null, then
			// prev=null, current=img, because selected was already cleared.
			deselect();
		}
		
		ImageSelectionEvent event = new ImageSelectionEvent();
		
		event.prev = selected;
		selected = img;
		event.current = img;
		
		for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
			ImageSelectionListener listener = (ImageSelectionListener) iter.next();
			listener.onImageSelectionChanged(event);
		}
	}

}
