/*
 * Holds the fixed catalogue of music categories and the per-category data the rest of the app
 * looks up. Each category is identified by its string resource id, and that id links a Category
 * entry in one of two lists to a search key string in a map. The map and both lists are built
 * once, when the class is first initialised, and every access goes through the static getters.
 * Category images are decoded on first request and then kept in a static map for reuse. Because
 * the search-key map reads strings through MusicApplication.getInstance(), that instance must
 * already exist with usable resources before any member of CategoryLoader is touched.
 */
package musicapp.tubemusic.com.musicapp.DataLoader;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

import musicapp.tubemusic.com.musicapp.MusicApplication;
import musicapp.tubemusic.com.musicapp.R;
import musicapp.tubemusic.com.musicapp.SoundCloud.Category;
import musicapp.tubemusic.com.musicapp.Utils.Utilities;

/**
 * Static-only holder with no instance state; every field is static and shared by all callers in
 * the process. The two lists hold 34 and 32 entries, and the search-key map holds 66, one for each
 * category across both lists.
 */
public class CategoryLoader {
    /**
     * Built with double-brace initialisation, an anonymous HashMap subclass whose instance
     * initialiser runs the puts. Each value is resolved to a String once, when the class
     * initialises, and stored as that String, so the keys reflect the resources in effect at that
     * moment. If getInstance() returned null at that point, class initialisation would fail and
     * CategoryLoader would be unusable for the rest of the process.
     */
    private static HashMap<Integer, String> hashMapKeySearchCategory = new HashMap<Integer, String>() {{
        // The map key is the category's display-name string id, not the search-key id. It is the
        // same int passed as the second Category argument in the lists below. Example:
        // getKeySearchCategory(R.string.category_nhacnoibat_djnonstopviet) returns the text of
        // R.string.category_search_key_nhacnoibat_djnonstopviet.
        put(R.string.category_nhacnoibat_djnonstopviet, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacnoibat_djnonstopviet));
        put(R.string.category_nhacnoibat_electrohouse, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacnoibat_electrohouse));
        put(R.string.category_nhacnoibat_nonstopvietremix, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacnoibat_nonstopvietremix));
        put(R.string.category_nhacnoibat_dancenonstop, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacnoibat_dancenonstop));
        put(R.string.category_nhacnoibat_dancetrance, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacnoibat_dancetrance));
        put(R.string.category_nhacnoibat_nhacsanviethot, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacnoibat_nhacsanviethot));
        // Entries are grouped by id prefix, matching the groups in listCategoryVN. Map order has
        // no effect because lookups are by key only.
        put(R.string.category_nhacsoidong_nhacdj, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacsoidong_nhacdj));
        put(R.string.category_nhacsoidong_nhacdance, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacsoidong_nhacdance));
        put(R.string.category_nhacsoidong_nhacedm, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacsoidong_nhacedm));
        put(R.string.category_nhacsoidong_nhacsan, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacsoidong_nhacsan));
        put(R.string.category_nhacsoidong_nhacboleroremix, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacsoidong_nhacboleroremix));
        put(R.string.category_nhacsoidong_nhactreremix, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacsoidong_nhactreremix));
        // Two entries with the category_nhacrap_ prefix, paired with the two-entry block in
        // listCategoryVN.
        put(R.string.category_nhacrap_rapviet, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacrap_rapviet));
        put(R.string.category_nhacrap_rapchat, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacrap_rapchat));
        // The sixteen category_nhacviet_ entries, matching the sixteen-entry block in
        // listCategoryVN in the same order.
        put(R.string.category_nhacviet_nhactre, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacviet_nhactre));
        put(R.string.category_nhacviet_nhactre9x, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacviet_nhactre9x));
        put(R.string.category_nhacviet_nhactinhyeu, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacviet_nhactinhyeu));
        put(R.string.category_nhacviet_nhacbuon, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacviet_nhacbuon));
        put(R.string.category_nhacviet_nhactuoihoctro, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacviet_nhactuoihoctro));
        put(R.string.category_nhacviet_nhacthieunhi, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacviet_nhacthieunhi));
        put(R.string.category_nhacviet_nhacvang, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacviet_nhacvang));
        put(R.string.category_nhacviet_nhactrutinh, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacviet_nhactrutinh));
        put(R.string.category_nhacviet_nhacquehuong, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacviet_nhacquehuong));
        put(R.string.category_nhacviet_nhacsen, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacviet_nhacsen));
        put(R.string.category_nhacviet_nhaccachmang, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacviet_nhaccachmang));
        put(R.string.category_nhacviet_nhactrinh, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacviet_nhactrinh));
        put(R.string.category_nhacviet_nhacxuan, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacviet_nhacxuan));
        put(R.string.category_nhacviet_nhacgym, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacviet_nhacgym));
        put(R.string.category_nhacviet_nhacthugian, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacviet_nhacthugian));
        put(R.string.category_nhacviet_nhacsaohoatau, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacviet_nhacsaohoatau));
        // The last four entries that belong to listCategoryVN. All keys above and including this
        // group come from that list.
        put(R.string.category_nhacnuocngoai_tienganh, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacnuocngoai_tienganh));
        put(R.string.category_nhacnuocngoai_tienghan, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacnuocngoai_tienghan));
        put(R.string.category_nhacnuocngoai_tiengtrung, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacnuocngoai_tiengtrung));
        put(R.string.category_nhacnuocngoai_tiengnhat, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacnuocngoai_tiengnhat));
        // From here on, the keys are the 32 category_nhacglobal_ ids used by listCategoryGlobal.
        // The first two appear in the opposite order to the list; this makes no difference, since
        // the map is unordered and looked up by key.
        put(R.string.category_nhacglobal_dance_edm, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_dance_edm));
        put(R.string.category_nhacglobal_dance_club, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_dance_club));
        put(R.string.category_nhacglobal_pop, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_pop));
        put(R.string.category_nhacglobal_electronic, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_electronic));
        put(R.string.category_nhacglobal_hiphop_rap, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_hiphop_rap));
        put(R.string.category_nhacglobal_dubstep, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_dubstep));
        put(R.string.category_nhacglobal_trance, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_trance));
        put(R.string.category_nhacglobal_house, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_house));
        put(R.string.category_nhacglobal_chill, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_chill));
        put(R.string.category_nhacglobal_romance, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_romance));
        // The id is spelled category_nhacglobal_weeding here and in listCategoryGlobal. The two
        // must stay identical for the lookup to find this entry.
        put(R.string.category_nhacglobal_weeding, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_weeding));
        put(R.string.category_nhacglobal_focus, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_focus));
        put(R.string.category_nhacglobal_workout, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_workout));
        put(R.string.category_nhacglobal_sleep, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_sleep));
        put(R.string.category_nhacglobal_travel, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_travel));
        put(R.string.category_nhacglobal_decades, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_decades));
        put(R.string.category_nhacglobal_party, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_party));
        put(R.string.category_nhacglobal_gaming, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_gaming));
        put(R.string.category_nhacglobal_rb, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_rb));
        put(R.string.category_nhacglobal_rock, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_rock));
        put(R.string.category_nhacglobal_relaxing, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_relaxing));
        put(R.string.category_nhacglobal_indie, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_indie));
        put(R.string.category_nhacglobal_folk_acoustic, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_folk_acoustic));
        put(R.string.category_nhacglobal_soul, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_soul));
        put(R.string.category_nhacglobal_jazz, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_jazz));
        put(R.string.category_nhacglobal_country, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_country));
        put(R.string.category_nhacglobal_latin, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_latin));
        put(R.string.category_nhacglobal_classical, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_classical));
        put(R.string.category_nhacglobal_reggae, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_reggae));
        put(R.string.category_nhacglobal_blues, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_blues));
        put(R.string.category_nhacglobal_trending, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_trending));
        put(R.string.category_nhacglobal_kids, MusicApplication.getInstance().getResources().getString(R.string.category_search_key_nhacglobal_kids));
    }};

    /**
     * Cache of decoded images, keyed by the int passed to getBitmapCategory. It starts empty and
     * only grows; nothing in this class removes entries. Decoded bitmaps therefore stay referenced
     * for as long as the class is loaded.
     */
    private static HashMap<Integer, Bitmap> hashMapKeyCategoryBitmap = new HashMap<Integer, Bitmap>();


    /**
     * Built with double-brace initialisation in a fixed insertion order, which is the order
     * getAllCategoryVN hands back. It has 34 entries in four blocks separated by blank lines, and
     * each block corresponds to a group of keys in hashMapKeySearchCategory.
     */
    private static ArrayList<Category> listCategoryVN = new ArrayList<Category>() {
        {
            // The first Category argument is a drawable id and the second is a string id. The
            // string id is the key used in hashMapKeySearchCategory, so a category's search key is
            // found by passing this second value to getKeySearchCategory. Adding a category means
            // adding both a list entry here and a map entry with the same string id.
            add(new Category(R.drawable.img_cat_vn_dj_nonstop_viet, R.string.category_nhacnoibat_djnonstopviet));
            add(new Category(R.drawable.img_cat_vn_electro_house, R.string.category_nhacnoibat_electrohouse));
            add(new Category(R.drawable.img_cat_vn_nonstop_viet_remix, R.string.category_nhacnoibat_nonstopvietremix));
            add(new Category(R.drawable.img_cat_vn_dance_nonstop, R.string.category_nhacnoibat_dancenonstop));
            add(new Category(R.drawable.img_cat_vn_dance_trance, R.string.category_nhacnoibat_dancetrance));
            add(new Category(R.drawable.img_cat_vn_nhac_san_viet_hot, R.string.category_nhacnoibat_nhacsanviethot));
            add(new Category(R.drawable.img_cat_vn_nhac_dj, R.string.category_nhacsoidong_nhacdj));
            add(new Category(R.drawable.img_cat_vn_nhac_dance, R.string.category_nhacsoidong_nhacdance));
            add(new Category(R.drawable.img_cat_vn_nhac_edm, R.string.category_nhacsoidong_nhacedm));
            add(new Category(R.drawable.img_cat_vn_nhac_san, R.string.category_nhacsoidong_nhacsan));
            add(new Category(R.drawable.img_cat_vn_nhac_bolero_remix, R.string.category_nhacsoidong_nhacboleroremix));
            add(new Category(R.drawable.img_cat_vn_nhac_tre_remix, R.string.category_nhacsoidong_nhactreremix));

            // Two-entry block that uses the category_nhacrap_ string ids.
            add(new Category(R.drawable.img_cat_vn_rap_viet, R.string.category_nhacrap_rapviet));
            add(new Category(R.drawable.img_cat_vn_rap_chat, R.string.category_nhacrap_rapchat));

            // Sixteen-entry block that uses the category_nhacviet_ string ids.
            add(new Category(R.drawable.img_cat_vn_nhac_tre, R.string.category_nhacviet_nhactre));
            add(new Category(R.drawable.img_cat_vn_nhac_tre_9x, R.string.category_nhacviet_nhactre9x));
            add(new Category(R.drawable.img_cat_vn_nhac_tinh_yeu, R.string.category_nhacviet_nhactinhyeu));
            add(new Category(R.drawable.img_cat_vn_nhac_buon, R.string.category_nhacviet_nhacbuon));
            add(new Category(R.drawable.img_cat_vn_nhac_hoc_tro, R.string.category_nhacviet_nhactuoihoctro));
            add(new Category(R.drawable.img_cat_vn_nhac_thieu_nhi, R.string.category_nhacviet_nhacthieunhi));
            add(new Category(R.drawable.img_cat_vn_nhac_vang, R.string.category_nhacviet_nhacvang));
            add(new Category(R.drawable.img_cat_vn_nhac_tru_tinh, R.string.category_nhacviet_nhactrutinh));
            add(new Category(R.drawable.img_cat_vn_nhac_que_huong, R.string.category_nhacviet_nhacquehuong));
            add(new Category(R.drawable.img_cat_vn_nhac_sen, R.string.category_nhacviet_nhacsen));
            add(new Category(R.drawable.img_cat_vn_nhac_cach_mang, R.string.category_nhacviet_nhaccachmang));
            add(new Category(R.drawable.img_cat_vn_nhac_trinh, R.string.category_nhacviet_nhactrinh));
            add(new Category(R.drawable.img_cat_vn_nhac_xuan, R.string.category_nhacviet_nhacxuan));
            add(new Category(R.drawable.img_cat_vn_nhac_gym, R.string.category_nhacviet_nhacgym));
            add(new Category(R.drawable.img_cat_vn_nhac_thu_gian, R.string.category_nhacviet_nhacthugian));
            add(new Category(R.drawable.img_cat_vn_sao_hoa_tau, R.string.category_nhacviet_nhacsaohoatau));

            // Four-entry block that closes the list, using the category_nhacnuocngoai_ string ids.
            add(new Category(R.drawable.img_cat_vn_nhac_usuk, R.string.category_nhacnuocngoai_tienganh));
            add(new Category(R.drawable.img_cat_vn_nhac_han_quoc, R.string.category_nhacnuocngoai_tienghan));
            add(new Category(R.drawable.img_cat_vn_nhac_hoa, R.string.category_nhacnuocngoai_tiengtrung));
            add(new Category(R.drawable.img_cat_vn_nhac_nhat, R.string.category_nhacnuocngoai_tiengnhat));
        }
    };

    /**
     * The 32 global categories, also built by double-brace initialisation. They are kept in their
     * own list so the two sets can be fetched separately. Every second argument here has a
     * matching key in hashMapKeySearchCategory.
     */
    private static ArrayList<Category> listCategoryGlobal = new ArrayList<Category>() {
        {
            // This list starts with dance_club and then dance_edm, while the map declares them the
            // other way round. The list order is what callers receive; the map order is
            // irrelevant.
            add(new Category(R.drawable.img_cat_en_dance_club, R.string.category_nhacglobal_dance_club));
            add(new Category(R.drawable.img_cat_en_dance_edm, R.string.category_nhacglobal_dance_edm));
            add(new Category(R.drawable.img_cat_en_pop, R.string.category_nhacglobal_pop));
            add(new Category(R.drawable.img_cat_en_electronic, R.string.category_nhacglobal_electronic));
            add(new Category(R.drawable.img_cat_en_hiphop_rap, R.string.category_nhacglobal_hiphop_rap));
            add(new Category(R.drawable.img_cat_en_dubstep, R.string.category_nhacglobal_dubstep));
            add(new Category(R.drawable.img_cat_en_trance, R.string.category_nhacglobal_trance));
            add(new Category(R.drawable.img_cat_en_house, R.string.category_nhacglobal_house));
            add(new Category(R.drawable.img_cat_en_chill, R.string.category_nhacglobal_chill));
            add(new Category(R.drawable.img_cat_en_romance, R.string.category_nhacglobal_romance));
            // The drawable is named img_cat_en_wedding, while the string id is
            // category_nhacglobal_weeding. Only the string id must match the map key.
            add(new Category(R.drawable.img_cat_en_wedding, R.string.category_nhacglobal_weeding));
            add(new Category(R.drawable.img_cat_en_focus, R.string.category_nhacglobal_focus));
            add(new Category(R.drawable.img_cat_en_workout, R.string.category_nhacglobal_workout));
            add(new Category(R.drawable.img_cat_en_sleep, R.string.category_nhacglobal_sleep));
            add(new Category(R.drawable.img_cat_en_travel, R.string.category_nhacglobal_travel));
            add(new Category(R.drawable.img_cat_en_decades, R.string.category_nhacglobal_decades));
            add(new Category(R.drawable.img_cat_en_party, R.string.category_nhacglobal_party));
            add(new Category(R.drawable.img_cat_en_gaming, R.string.category_nhacglobal_gaming));
            add(new Category(R.drawable.img_cat_en_rb, R.string.category_nhacglobal_rb));
            add(new Category(R.drawable.img_cat_en_rock, R.string.category_nhacglobal_rock));
            add(new Category(R.drawable.img_cat_en_relaxing, R.string.category_nhacglobal_relaxing));
            add(new Category(R.drawable.img_cat_en_indie, R.string.category_nhacglobal_indie));
            add(new Category(R.drawable.img_cat_en_folk_acoustic, R.string.category_nhacglobal_folk_acoustic));
            add(new Category(R.drawable.img_cat_en_soul, R.string.category_nhacglobal_soul));
            add(new Category(R.drawable.img_cat_en_jazz, R.string.category_nhacglobal_jazz));
            add(new Category(R.drawable.img_cat_en_country, R.string.category_nhacglobal_country));
            add(new Category(R.drawable.img_cat_en_latin, R.string.category_nhacglobal_latin));
            add(new Category(R.drawable.img_cat_en_classical, R.string.category_nhacglobal_classical));
            // The drawable name img_cat_en_reaggae and the string id category_nhacglobal_reggae
            // are separate identifiers. Only the second is used for the search-key lookup.
            add(new Category(R.drawable.img_cat_en_reaggae, R.string.category_nhacglobal_reggae));
            add(new Category(R.drawable.img_cat_en_blues, R.string.category_nhacglobal_blues));
            add(new Category(R.drawable.img_cat_en_trending, R.string.category_nhacglobal_trending));
            add(new Category(R.drawable.img_cat_en_kids, R.string.category_nhacglobal_kids));
        }
    };


    /**
     * Returns the shared static list itself, not a copy. Any add, remove or reorder by a caller
     * changes what every later caller sees.
     */
    public static ArrayList<Category> getAllCategoryVN() {
        return listCategoryVN;
    }

    /**
     * Same sharing as getAllCategoryVN: the returned list is the single static instance.
     */
    public static ArrayList<Category> getAllCategoryGlobal() {
        return listCategoryGlobal;
    }


    /**
     * The int is autoboxed to Integer for the lookup. An id that is not one of the 66 category
     * string ids, such as a drawable id, gives null. Example: passing
     * R.string.category_nhacglobal_pop returns the string from
     * R.string.category_search_key_nhacglobal_pop.
     */
    public static String getKeySearchCategory(int categoryId) {
        return hashMapKeySearchCategory.get(categoryId);
    }

    /**
     * Lazily decodes and caches an image. The categoryID is handed straight to
     * Utilities.decodeResourceBitmap as the resource to decode, so callers are expected to pass
     * the drawable id from a Category, not its string id. The cache is keyed only by that id, so
     * res is used just on a cache miss; later calls for the same id return the stored Bitmap
     * whatever res is passed.
     */
    public static Bitmap getBitmapCategory(Resources res, int categoryID) {
        Bitmap bitmap = hashMapKeyCategoryBitmap.get(categoryID);
        // A missing key and a stored null both read as null here. If decoding ever yields null,
        // that null is cached and the next call for the same id tries decoding again instead of
        // returning the cached value.
        if (bitmap == null) {
            bitmap = Utilities.decodeResourceBitmap(res, categoryID);
            // The result is stored before returning, so the second call with the same id skips
            // decoding and returns this same Bitmap object.
            hashMapKeyCategoryBitmap.put(categoryID, bitmap);
        }
        return bitmap;
    }
}
