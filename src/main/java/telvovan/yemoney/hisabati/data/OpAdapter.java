/*
 * Renders each record map as one list row. Each row shows a multi-line text built from the client
 * name, the two amounts with their currency, and the description. The three icons are tagged with
 * the record id and the row position, and row backgrounds alternate in colour. Lookups of the
 * row's child views are cached in a ViewHolder kept in the row's tag, so recycled rows skip
 * findViewById.
 */
package telvovan.yemoney.hisabati.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import telvovan.yemoney.R;

public  class OpAdapter extends ArrayAdapter<HashMap<String,String>> {

    private  int layoutRes;
    private Context context = null;
    private ArrayList<HashMap<String,String>> items = null;
    private DbHelper store;

    public OpAdapter(Context context, int layoutRes, ArrayList<HashMap<String,String>> items) {
        super(context, layoutRes, items);

        this.context = context;
        this.layoutRes = layoutRes;
        this.items = items;
        this.store = new DbHelper(this.context);

    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;


        // Position indexes the same list handed to the ArrayAdapter constructor.
        final HashMap<String,String> item = items.get(position);
        ViewHolder holder=null;

        // A null convertView means a fresh row must be inflated and its holder built once. A
        // recycled row already carries its holder in the tag, which is read back at the else
        // branch.
        if (v == null) {

            if (convertView == null) {
                // The context must be an Activity here, or the cast throws ClassCastException.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(this.layoutRes, parent, false);

            }

            holder = new ViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.viewNameClient);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.imgdeleteClient);
            holder.editIcon = (ImageView) convertView.findViewById(R.id.imgeditClient);
            holder.detailIcon = (ImageView) convertView.findViewById(R.id.imgdetailClient);

            convertView.setTag(holder);

        }else {

            holder = (ViewHolder) convertView.getTag();
        }

        String name = item.get("client_name");
        String toYou = item.get("op_toyou");
        String mustYou = item.get("op_mustyou");
        String currName = item.get("curr_name");
        // The "id" entry must be present and numeric, or parseInt throws NumberFormatException and
        // the row fails to render.
        int id = Integer.parseInt(item.get("id"));
        String payan = item.get("op_payan");

        // The text starts as a line such as "7- name." and the optional lines below are appended
        // to it.
        String data = id+"- "+name+".\n";

        // An amount line is added only for a real, non-zero value. A null, the literal "null", ""
        // or "0" is skipped, while "250" appends a line with 250 followed by curr_name.
        if(toYou !=null && toYou.equals("null")==false && toYou.equals("") == false && toYou.equals("0") == false){
            data += "لكم: "+toYou+" "+currName+"\n";

        }
        if(mustYou !=null && mustYou.equals("null")==false && mustYou.equals("") == false && mustYou.equals("0") == false){
            data += "عليكم: "+mustYou+" "+currName+"\n";

        }

        // The description skips null, "null" and empty values, but unlike the amounts a "0" is
        // still shown.
        if(payan != null && payan.equals("null")==false && payan.equals("") == false){
            data += "البيان: "+payan;

        }

        holder.nameView.setText(data);

        // Every icon gets a tag such as "id:7;pos:3", so whoever reads the tag can recover both
        // the record id and the list position.
        holder.deleteIcon.setTag("id:"+id+";pos:"+position);
        holder.editIcon.setTag("id:"+id+";pos:"+position);
        holder.detailIcon.setTag("id:"+id+";pos:"+position);

        convertView.setId(id);
        int color;
        // Odd positions get the tinted colour and even ones white, so position 0 is white and
        // position 1 tinted. The colour is set on every call because a recycled row keeps its old
        // background.
        if(position % 2 == 1) {
             color = Color.parseColor("#dbe6d4");
        }else{
            color = Color.parseColor("#ffffff");

        }
        convertView.setBackgroundColor(color);
        return convertView;

    }


    /**
     * Holds the four child views found once per inflated row.
     */
    private static class ViewHolder
    {

        private TextView nameView;
        private ImageView deleteIcon;
        private ImageView editIcon;
        private ImageView detailIcon;

    }
}
