/*
 * RecyclerView adapter for the genre filter list: one row for each genre, showing its name and
 * count with the selected genre in a highlight colour, plus one trailing placeholder row. Data
 * comes in either through setData, which takes CategoryVO objects and also enables the category
 * callback, or through setGenres, which takes parallel string lists. getItemViewType marks the
 * trailing row as 60 and each genre row as 61, and bindGenreHolder branches on that code. A click
 * on a genre row reports the genre name to the GenreClickListener and the category at the same
 * position to the OnGenreSelectListener.
 */
package com.fenvovik.ebook.common.b2c.ui.bookshelf;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.model.CategoryVO;

import java.util.ArrayList;

/**
 * @class public class GenreListAdapter
 * @brief 장르별 소팅하는 장르 리스트 adapter
 */
public class GenreListAdapter extends RecyclerView.Adapter
{
	private Context context;
	private ArrayList<String> genres;
	/**
	 * Index-aligned with genres; bindGenreHolder reads both lists at the same position.
	 */
	private ArrayList<String> genreCounts;
	private String selectedGenre;
	
	private GenreClickListener clickListener;
	
	public static interface GenreClickListener
	{
		public void onGenreClick(String genre);
	}	

	public interface OnGenreSelectListener
	{
		void onGenreSelected(CategoryVO category);
	}

	/**
	 * Set only by setData; while it is null, clicks reach only the GenreClickListener.
	 */
	private ArrayList<CategoryVO> categories;
	private OnGenreSelectListener genreSelectListener;
	
	/**
	 * 
	 * @param context : 현재액티비티를 가진 activity 객체
	 */
	public GenreListAdapter(Context context) {
		this.context = context;
	}
	
	



	@Override
	public int getItemCount()
	{
		// One extra row for the trailing placeholder: 3 genres give 4 rows (positions 0 to 2 are
		// genres and 3 is the placeholder), and no genres give a single placeholder row.
		if(genres != null && genres.size() > 0)
			return genres.size()+1;
		else
			return 1;
	}



	public GenreViewHolder createGenreHolder(ViewGroup parent, int viewType) 
	{
		LayoutInflater infalter;
		GenreViewHolder holder;
		View view;
		
		
		infalter = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			// Inflated without a parent, so no layout params come from the parent; they are set
			// explicitly to full width and content height.
			view = infalter.inflate(R.layout.view_bookshelf_main_genre_list_item, null, false);
			view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.FILL_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
		holder =new GenreViewHolder(view) {};
		
		return holder;
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindGenreHolder((GenreViewHolder) holder, position);
	}




	public void bindGenreHolder(GenreViewHolder holder, final int position) 
	{
		
		switch (getItemViewType(position))
		{
			// Placeholder row: text and count are hidden and only the empty view shows, which is
			// needed because a recycled genre row may have left them visible.
			case  60: // 빈 항목
			{
						
				holder.itemView.findViewById(R.id.bookshelf_main_genre_list_item_text).setVisibility(View.GONE); 				
				holder.itemView.findViewById(R.id.bookshelf_main_genre_list_item_text_count).setVisibility(View.GONE);
				holder.itemView.findViewById(R.id.bookshelf_main_genre_list_item_empty).setVisibility(View.VISIBLE);
				
				break; 
			}
			case 61: // 장르 항목
			{
					// The tag carries the genre name that the click handler passes to
					// GenreClickListener.
					holder.itemView.setTag(genres.get(position));				
					holder.itemView.findViewById(R.id.bookshelf_main_genre_list_item_text).setVisibility(View.VISIBLE); 	
					holder.itemView.findViewById(R.id.bookshelf_main_genre_list_item_text_count).setVisibility(View.VISIBLE);
					holder.itemView.findViewById(R.id.bookshelf_main_genre_list_item_empty).setVisibility(View.GONE);			
					((TextView) holder.itemView.findViewById(R.id.bookshelf_main_genre_list_item_text)).setText(genres.get(position));		
					((TextView) holder.itemView.findViewById(R.id.bookshelf_main_genre_list_item_text_count)).setText("(" + genreCounts.get(position) +")");
			
					// 선택 표시
					if (genres.get(position).equals(selectedGenre) ) 		
					{					
						((TextView)holder.itemView.findViewById(R.id.bookshelf_main_genre_list_item_text)).setTextColor(context.getResources().getColor(R.color.color_365fdd));
						((TextView)holder.itemView.findViewById(R.id.bookshelf_main_genre_list_item_text_count)).setTextColor(context.getResources().getColor(R.color.color_365fdd));
					} 
					else 
					{
						((TextView)holder.itemView.findViewById(R.id.bookshelf_main_genre_list_item_text)).setTextColor(context.getResources().getColor(R.color.color_1a1a1a));
						((TextView)holder.itemView.findViewById(R.id.bookshelf_main_genre_list_item_text_count)).setTextColor(context.getResources().getColor(R.color.color_1a1a1a));
					}
	
					// The listener is replaced on every bind and captures this bind's position,
					// which it uses to index categories.
					holder.itemView.setOnClickListener( new View.OnClickListener() 
					{
				
						@Override
						public void onClick(View v) 
						{
							if (clickListener != null) 
							{
								clickListener.onGenreClick((String)v.getTag());
							}
							if (genreSelectListener != null && categories != null)
							{
								genreSelectListener.onGenreSelected(categories.get(position));
							}
						
						}
					});
					break;
			}	

		}	
		
	}




	public void setClickListener(GenreClickListener listener) {
		clickListener = listener;
	}

	public void setOnGenreSelectListener(OnGenreSelectListener listener) {
		genreSelectListener = listener;
	}

	/**
	 * One row a category: its genre name and content count; the selected category's genre is
	 * marked. A null selection marks none.
	 */
	public void setData(ArrayList<CategoryVO> categories, CategoryVO selected) {
		// Builds the parallel name and count lists from the categories in order, e.g. [A(5), B(2)]
		// gives genres [A, B] and counts [5, 2].
		ArrayList<String> names = new ArrayList<>();
		ArrayList<String> counts = new ArrayList<>();
		for (CategoryVO category : categories) {
			names.add(category.genre);
			counts.add(category.contentCnt);
		}
		this.categories = categories;
		this.genres = names;
		this.genreCounts = counts;
		this.selectedGenre = selected == null ? null : selected.genre;
		notifyDataSetChanged();
	}

	public void setGenres(ArrayList<String> genres, ArrayList<String> genreCounts, String selectedGenre) 
	{
		// A null or empty list is ignored, which keeps the previous genres and selection and skips
		// the redraw.
		if(genres!=null && genres.size()>0 )
		{
			this.genres=genres;
			this.genreCounts=genreCounts;
			this.selectedGenre=selectedGenre;
			notifyDataSetChanged();
		}
		
	}




	@Override
	public int getItemViewType(int position)  //어떤 종류인지 Return 한다.
	{
		// Returns 60 for the position just past the last genre or when no genres are set, e.g.
		// with 3 genres position 3 gives 60; every other position gives 61.
		if(genres == null || position == genres.size())
			return 60;
		else
			return  61;
	}




	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Both row types use the same layout; bindGenreHolder decides what is shown.
		return createGenreHolder(parent,viewType);
	}




	class GenreViewHolder extends RecyclerView.ViewHolder
	{
		public GenreViewHolder(View itemView) 
		{
			super(itemView);

		}
	}
}
