/*
 * Shows a list of categories as image-and-title rows. Each bind takes the image from
 * CategoryLoader by the category's image id and the title from its text id. A click opens the
 * category detail for that same text id, picked by the row's adapter position at click time.
 */
package musicapp.tubemusic.com.musicapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.DataLoader.CategoryLoader;
import musicapp.tubemusic.com.musicapp.R;
import musicapp.tubemusic.com.musicapp.SoundCloud.Category;
import musicapp.tubemusic.com.musicapp.Utils.NavigationUtil;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context _context;
    private ArrayList<Category> _arrayList;

    public CategoryAdapter(Context context, ArrayList<Category> listData) {
        this._context = context;
        this._arrayList = listData;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching it to RecyclerView.
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_layout, parent,false);
        final CategoryHolder categoryHolder = new CategoryHolder(view);


        return categoryHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {

        if (viewHolder instanceof CategoryHolder){
            final CategoryHolder categoryHolder = (CategoryHolder)viewHolder;
            // A bitmap is requested from CategoryLoader on every bind; the adapter keeps no
            // bitmaps of its own.
            categoryHolder.imageView.setImageBitmap(CategoryLoader.getBitmapCategory(_context.getResources(),_arrayList.get(i).getIdImage()));
            categoryHolder.title.setText(_arrayList.get(i).getIdText());
        }
    }
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return _arrayList != null ? _arrayList.size() : 0;
    }

    class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public ImageView imageView;
        public TextView title;

        public CategoryHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.category_image);
            title = view.findViewById(R.id.category_title);

            // The listener is set once per created view, and the category is resolved only when
            // the row is clicked.
            view.setOnClickListener(this);
        }


        /**
         * The text id shown as the title is passed on to navigateToCategoryDetail, taken from the
         * category at the current adapter position.
         */
        @Override
        public void onClick(View v) {
            // Launch the detail Category
            NavigationUtil.navigateToCategoryDetail(_context, _arrayList.get(getAdapterPosition()).getIdText());

        }
    }
}
