/*
 * Adapter that turns each client map into a list row showing the id, name, phone, address and
 * trade name. It uses a view holder stored in the row tag, so recycled rows skip the view lookups.
 * Each row's delete, edit and detail icons are tagged with the client id and list position, the
 * row's view id is set to the client id, and rows alternate between two background colours.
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

public class ClientListAdapter extends ArrayAdapter<HashMap<String, String>> { 
    private Context context;
    private int layoutResourceId;
    private ArrayList<HashMap<String, String>> items = null;
    private DbHelper dbHelper;
    public ClientListAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> items) {
          
        super(context, layoutResourceId, items);
    
        this.context=context;
        this.layoutResourceId = layoutResourceId;  
        this.items = items;
        dbHelper = new DbHelper(this.context);
    
    
    
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View row = convertView;
      ClientViewHolder holder = null;
    
      if(row == null)
      {        
        // The context is cast to Activity to get its inflater, so the adapter has to be built with
        // an Activity context.
        row = ((Activity)context).getLayoutInflater().inflate(layoutResourceId, parent, false);
        holder = new ClientViewHolder();
        holder.nameView = (TextView)row.findViewById(R.id.viewNameClient);  
        holder.deleteButton = (ImageView)row.findViewById(R.id.imgdeleteClient);  
        holder.editButton = (ImageView)row.findViewById(R.id.imgeditClient);  
        holder.detailButton = (ImageView)row.findViewById(R.id.imgdetailClient);
        
        // The holder stays on the row, so when the row is recycled the else branch reuses it
        // without calling findViewById again.
        row.setTag(holder);
        
      }
      else
      {
        holder = (ClientViewHolder)row.getTag();
      }
    
      HashMap<String, String> client = items.get(position);
      String client_name = client.get("client_name");  
      String client_tel = client.get("client_tel");
      String client_trade_name = client.get("client_trade_name");
      // The row id and the icon tags below both use this parsed client id.
      int clientId = Integer.parseInt(client.get("id"));
      String client_address = client.get("client_address");
      holder.nameView.setText( clientId+"- "+client_name+"\nالهاتف: "+client_tel+"\nالعنوان: "+client_address+"\n النشاط التجاري:"+client_trade_name);  
      // One string carries both values. For example, client 7 at position 3 gives id:7;pos:3.
      holder.deleteButton.setTag("id:"+clientId+";pos:"+position);   
      holder.editButton.setTag("id:"+clientId+";pos:"+position);  
      holder.detailButton.setTag("id:"+clientId+";pos:"+position);  
      row.setId(clientId);
      String color = "#ffffff";
      // The colour is set on every call because a recycled row keeps the colour of its previous
      // position. Odd positions are tinted and even positions are white.
      if(position%2 == 1) {
        color = "#dbe6d4";
      }
      row.setBackgroundColor(Color.parseColor(color)); 
      
      return row;  
    }
    
    private static class ClientViewHolder  
    {  
      private TextView nameView;   
      private ImageView deleteButton;
      private ImageView editButton;
      private ImageView detailButton;
    }
}
