/*
 * Shows each ingredient string as a row with its text and a delete button; the button is tagged
 * with that string so a click handler elsewhere can tell which ingredient to remove.
 */
package com.fenvinor.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenvinor.m.android.R;

import java.util.ArrayList;

public class IngredientsListAdapter extends ArrayAdapter<String> {
  private final Context context;
  private ArrayList<String> ingredients;
  

  public IngredientsListAdapter(Context context, ArrayList<String> ingredients) {
    // ArrayAdapter keeps this list and counts rows from it, while getView reads the same list
    // through the field.
    super(context, R.layout.ingredients_row, ingredients);
    this.context = context;
    this.ingredients = ingredients;
  }
  

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // A new row is inflated on every call; convertView is not reused.
    View rowView = inflater.inflate(R.layout.ingredients_row, parent, false);
    TextView textView = (TextView) rowView.findViewById(R.id.igredientsNameTvRow);
    Button button = (Button) rowView.findViewById(R.id.ingredientsDelBtnRow);

    textView.setText(ingredients.get(position));
    button.setTag(ingredients.get(position));
    
    return rowView;
  }


/**
 * 	GETTERS AND SETTERS:
 */

public ArrayList<String> getIngredients() {
	return ingredients;
}


public void setIngredients(ArrayList<String> ingredients) {
	// Changes only the list getView reads; getCount still comes from the list ArrayAdapter got in
	// the constructor unless both are the same object.
	this.ingredients = ingredients;
}
}
