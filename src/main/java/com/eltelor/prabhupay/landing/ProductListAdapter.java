/*
 * Feeds an expandable list with products as groups and each product's Service entries as their
 * children, and lets callers prune that data before it is shown. The product list is kept by
 * reference, so setProducts and excludeProducts change exactly what getGroupCount and the view
 * methods read next. Group and child ids come from the hash codes of Category and operatorCode,
 * and hasStableIds reports true. getProduct and getService are linear lookups; the exclusion step
 * uses them to find a product by category and then, when an operator code is given, the service
 * inside it.
 */
package com.eltelor.prabhupay.landing;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltelor.core.models.IProduct;
import com.eltelor.core.models.IProductServicee;
import com.eltelor.prabhupay.R;

import java.util.List;

public class ProductListAdapter extends BaseExpandableListAdapter {
  private List<IProduct> products;
  private final Context context;

  public ProductListAdapter(Context context, List<IProduct> products){
    this.context = context;
    this.products = products;
  }

  public void setProducts(List<IProduct> products){
    this.products = products;
  }

  /**
   * Scans in list order and returns the first product whose Category equals the given text, or
   * null when category is null or nothing matches.
   */
  public IProduct getProduct(String category){
    if(category == null)
      return null;

    for (IProduct product : products) {
      if (product.Category.equals(category)) {
        return product;
      }
    }

    return null;
  }

  /**
   * Returns the first service whose operatorCode equals opCode; a null product, a null Service
   * list or an empty Service list all give null without scanning.
   */
  public IProductServicee getService(IProduct product, String opCode){
    if (product == null || product.Service == null || product.Service.size() == 0 ) return null;

    for (IProductServicee productService : product.Service) {
      if (productService.operatorCode.equals(opCode)) {
        return productService;
      }
    }

    return null;
  }

  // list of <category, opcode>, if opcode missing consider full [category]
  public void excludeProducts(List<Pair<String, String>> toExclude){
    // Each pair is handled on its own. For example, ("Water", "") removes the whole Water group,
    // ("Water", "A1") removes only service A1 from it, and ("", "A1") is ignored; unknown
    // categories or codes are skipped silently.
    for(Pair<String, String> value: toExclude){
      // category or opcode missing
      if(value.first.isEmpty() || value.second.isEmpty()){
        // Reached only when a part is empty. An opcode with no category cannot be located, so the
        // pair is skipped.
        if(!value.second.isEmpty()){
          // only opcode is provided
          continue;
        }
        // Here the opcode is empty, so the entire category group is dropped from the list.
        IProduct product = getProduct(value.first);

        if(product == null) continue;

        products.remove(product);
        continue;
      }

      IProduct product = getProduct(value.first);
      if(product == null)
        continue;

      // Both parts are present, so only the matching service is removed; the group stays even if
      // it ends up with no children.
      IProductServicee productService = getService(product, value.second);
      if(productService == null)
        continue;

      product.Service.remove(productService);
    }
  }

  @Override
  public int getGroupCount() {
    return this.products.size();
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    // A null Service list counts as zero children, so such a group cannot expand and getGroupView
    // hides its arrow.
    return this.products.get(groupPosition).Service == null ? 0 : this.products.get(groupPosition).Service.size();
  }

  @Override
  public Object getGroup(int groupPosition) {
    return (this.products.get(groupPosition));
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return (this.products.get(groupPosition).Service.get(childPosition));
  }

  @Override
  public long getGroupId(int groupPosition) {
    // Ids are hash codes, so two groups with equal categories would share an id.
    return (this.products.get(groupPosition).Category.hashCode());
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return (this.products.get(groupPosition).Service.get(childPosition).operatorCode.hashCode());
  }

  @Override
  public boolean hasStableIds() {
    return (true);
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                           ViewGroup parent) {
    IProduct group = (IProduct) getGroup(groupPosition);

    // Reuses the row the list passes back and inflates only when none is given.
    if (convertView == null) {
      LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inf.inflate(R.layout.simple_list_item_arrow, null);
    }

    TextView groupName = convertView.findViewById(R.id.text);
    groupName.setText(group.Category);
    ImageView arrow = convertView.findViewById(R.id.arrow_open);
    // The arrow shows only for groups with at least one service, pointing up while expanded and
    // down while collapsed; INVISIBLE keeps the arrow's space so the text does not shift between
    // rows.
    if (products.get(groupPosition).Service != null && products.get(groupPosition).Service.size() != 0) {
      arrow.setVisibility(View.VISIBLE);
      if(isExpanded){
        arrow.setImageResource(R.drawable.ic_keyboard_arrow_up);
      }
      else{
        arrow.setImageResource(R.drawable.ic_keyboard_arrow_down);
      }
    } else {
      arrow.setVisibility(View.INVISIBLE);
    }

    return (convertView);
  }

  @Override
  public View getChildView(int groupPosition, final int childPosition,
                           boolean isLastChild, View convertView, ViewGroup parent) {
    IProductServicee child = (IProductServicee) getChild(groupPosition, childPosition);

    if (convertView == null) {
      LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Children use the platform's one-line item layout and show the service name in its text1
      // view.
      convertView = inf.inflate(android.R.layout.simple_list_item_1, null);
    }

    TextView child_text = convertView.findViewById(android.R.id.text1);
    child_text.setText(child.name);

    return (convertView);
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    // Every child is selectable, so child clicks reach the list's click listener.
    return (true);
  }
}
