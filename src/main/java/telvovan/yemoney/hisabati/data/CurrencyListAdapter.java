/*
 * Adapter that shows each currency map as a row with its id and name. It reuses the client row's
 * view ids and the same holder, tagging and alternating-colour scheme as the client list. The
 * holder stored in the row tag lets recycled rows skip the view lookups, and each icon carries the
 * currency id and list position.
 */
package telvovan.yemoney.hisabati.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import telvovan.yemoney.R;

public class CurrencyListAdapter extends ArrayAdapter<HashMap<String, String>> { 
    private Context context;
    private int layoutResourceId;
    private ArrayList<HashMap<String, String>> items = null;
    private DbHelper dbHelper;
    public CurrencyListAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> items) {
          
        super(context, layoutResourceId, items);
    
        this.context=context;
        this.layoutResourceId = layoutResourceId;  
        this.items = items;
        dbHelper = new DbHelper(this.context);
    
    
    
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View row = convertView;
      CurrencyViewHolder holder = null;
    
      if(row == null)
      {        
        // Casting to Activity means the context passed in has to be an Activity.
        row = ((Activity)context).getLayoutInflater().inflate(layoutResourceId, parent, false);
        holder = new CurrencyViewHolder();
        // The view ids come from the client row, so any layout given to this adapter has to
        // contain those ids.
        holder.nameView = (TextView)row.findViewById(R.id.viewNameClient);  
        holder.deleteButton = (ImageView)row.findViewById(R.id.imgdeleteClient);  
        holder.editButton = (ImageView)row.findViewById(R.id.imgeditClient);  
        holder.detailButton = (ImageView)row.findViewById(R.id.imgdetailClient);
        
        row.setTag(holder);
        
      }
      else
      {
        holder = (CurrencyViewHolder)row.getTag();
      }
    
      HashMap<String, String> currency = items.get(position);
      String currName = currency.get("curr_name");
      int currId = Integer.parseInt(currency.get("id"));       
      holder.nameView.setText( currId+"- "+currName+".");  
      // For example, currency 2 at position 0 is tagged id:2;pos:0.
      holder.deleteButton.setTag("id:"+currId+";pos:"+position);   
      holder.editButton.setTag("id:"+currId+";pos:"+position);  
      holder.detailButton.setTag("id:"+currId+";pos:"+position);
      row.setId(currId);
      String color = "#ffffff";
      // Reset on every call so recycled rows do not keep the colour of an earlier position.
      if(position%2 == 1) {
        color = "#dbe6d4";
      }
      row.setBackgroundColor(Color.parseColor(color)); 
      
      return row;  
    }
    
    private static class CurrencyViewHolder
    {  
      private TextView nameView;   
      private ImageView deleteButton;
      private ImageView editButton;
      private ImageView detailButton;
    }
}
