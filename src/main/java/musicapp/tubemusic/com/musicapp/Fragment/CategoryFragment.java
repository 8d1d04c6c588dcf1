/*
 * Shows a two-column grid of music categories in a tab, picking the VN or GLOBAL set from the type
 * given to newInstance. onCreateView runs initLayout, setLayoutManager and loadCategory in that
 * order, because the later two use the RecyclerView that initLayout looks up. loadCategory binds a
 * CategoryAdapter to the chosen list and adds card spacing. The tab host's willBeDisplayed and
 * willBeHidden calls make this toolbar the activity's action bar and fade the content in or out.
 */
package musicapp.tubemusic.com.musicapp.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.Adapter.CategoryAdapter;
import musicapp.tubemusic.com.musicapp.DataLoader.CategoryLoader;
import musicapp.tubemusic.com.musicapp.R;
import musicapp.tubemusic.com.musicapp.SoundCloud.Category;
import musicapp.tubemusic.com.musicapp.Widget.SpacesItemDecoration;

public class CategoryFragment extends TabFragment {
    private View _mainContainer = null;
    private Context _context = null;
    private RecyclerView _recyclerView = null;
    private CategoryAdapter _recyclerViewAdapter = null;
    private GridLayoutManager _gridLayoutManager = null;
    private RecyclerView.ItemDecoration _itemDecoration = null;
    private ArrayList<Category> _categoryList = new ArrayList<Category>();
    private Toolbar _toolbar;
    /**
     * Read by both initLayout and loadCategory; if it stays null, the toolbar keeps its layout
     * title and the grid is empty. Kept in the saved state, so a recreated fragment has it too.
     */
    private TypeMusic _type;

    public static final String ACTION = "my.action.Category";

    /**
     * Called by newInstance before the fragment is attached; initLayout falls back to getContext()
     * when this was never set.
     */
    void setContext(Context context) {
        this._context = context;
    }
    void setType(TypeMusic type) {this._type = type;}

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // A fragment that the system recreates (after a rotation) gets its type back here.
        if (savedInstance != null) {
            this._type = (TypeMusic) savedInstance.getSerializable("type");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("type", this._type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_category_layout, container, false);
        initLayout(root);
        setLayoutManager();
        loadCategory();
        return root;
    }

    void initLayout(View v) {
        if (this._context == null) {
            this._context = this.getContext();
        }

        this._mainContainer = v.findViewById(R.id.main_content);

        _toolbar = v.findViewById(R.id.toolbar);
        // A type other than VN or GLOBAL leaves the toolbar title from the layout unchanged.
        if(this._type == TypeMusic.VN)
            _toolbar.setTitle(R.string.toolbar_title_vn);
        else if(this._type == TypeMusic.GLOBAL)
            _toolbar.setTitle(R.string.toolbar_title_en);

        this._recyclerView = v.findViewById(R.id.recyclerview);
        // This linear manager is replaced by the grid in setLayoutManager, which onCreateView
        // calls next.
        this._recyclerView.setLayoutManager(new LinearLayoutManager(this._context));
    }

    void setLayoutManager() {
        // Two vertical columns; category cards fill left to right, then down.
        this._gridLayoutManager = new GridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false);
        this._recyclerView.setLayoutManager(_gridLayoutManager);
    }

    void loadCategory() {
        // With no type set, _categoryList stays the empty list it was created with, so the adapter
        // shows nothing.
        if(this._type == TypeMusic.VN)
            this._categoryList = CategoryLoader.getAllCategoryVN();
        else if(this._type == TypeMusic.GLOBAL)
            this._categoryList = CategoryLoader.getAllCategoryGlobal();

        this._recyclerViewAdapter = new CategoryAdapter(this._context, _categoryList);
        this._recyclerView.setAdapter(this._recyclerViewAdapter);
        // Runs once per created view, so each new RecyclerView gets exactly one spacing
        // decoration.
        setItemDecoration();
    }

    private void setItemDecoration() {
        // Needs the fragment to be attached, since getActivity() is dereferenced.
        int space = getActivity().getResources().getDimensionPixelSize(R.dimen.spacing_card_category_grid);
        this._itemDecoration = new SpacesItemDecoration(space);
        this._recyclerView.addItemDecoration(this._itemDecoration);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void reset() {

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the child views and detaches the adapter so the destroyed view hierarchy is not
        // kept by the adapter.
        this._recyclerView.removeAllViews();
        this._recyclerView.setAdapter(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static CategoryFragment newInstance(Context context, TypeMusic type){
        CategoryFragment fragment = new CategoryFragment();
        fragment.setContext(context);
        fragment.setType(type);
        return fragment;
    }

    public enum TypeMusic {
        VN,
        GLOBAL
    }

    /**
     * The cast requires the host activity to be an AppCompatActivity, and _toolbar is only set
     * once onCreateView has run.
     */
    @Override
    public void willBeDisplayed() {

        ((AppCompatActivity) getActivity()).setSupportActionBar(_toolbar);

        if (this._mainContainer != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fragment_tab_fade_in);
            this._mainContainer.startAnimation(fadeIn);
        }

    }

    @Override
    public void willBeHidden()
    {
        if (_mainContainer != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fragment_tab_fade_out);
            this._mainContainer.startAnimation(fadeOut);
        }

    }


}
