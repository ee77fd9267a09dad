/*
 * Adapts departments to list widgets through BaseAdapter, drawing the same availability circle and
 * unescaped name as the RecyclerView department adapter. Every getView call inflates a new row
 * rather than reusing convertView. getCount reads the list size directly, so the list passed in
 * must not be null.
 */
package app.ui.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.Department;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ThemeUtils;

import java.util.ArrayList;

import app.call.UiUtils;

public class DepartmentListAdapter extends BaseAdapter {
    private ArrayList<Department> departments;
    private Activity activity;

    public DepartmentListAdapter(Activity activity, ArrayList<Department> departments) {
        this.departments = departments;
        this.activity = activity;
    }

    /**
     * Multiplies by the system display density and truncates toward zero. At density 2.75, 12dp
     * gives 33px, while 10dp gives 27.5, which is cut to 27px.
     */
    private static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public int getCount() {
        return this.departments.size();
    }

    public Object getItem(int position) {
        return this.departments.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the row id, so ids change when the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated without a parent, so layout params declared on the row's root element are not
        // applied.
        View deptView = ((LayoutInflater) this.activity
                .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.siq_dialog_layout, null);
        ImageView statusimage = deptView.findViewById(R.id.siq_dept_status);
        TextView textview = deptView.findViewById(R.id.siq_category_title);
        textview.setTypeface(UiUtils.getTextTypeface());
        Department department = departments.get(position);
        // Worked at density 2: a 48px bitmap with the circle centred at 24px and a radius of 20px,
        // leaving 4px clear at each edge.
        Bitmap bitmap = Bitmap.createBitmap(dpToPx(24), dpToPx(24), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint();
        p.setStrokeWidth(10);
        p.setStyle(Paint.Style.FILL);
        if (department.isAvailable()) {
            p.setColor(ThemeUtils.getAttributeColor(statusimage.getContext(), R.attr.siq_chat_department_suggestion_available_statusviewcolor));
        } else {
            p.setColor(ThemeUtils.getAttributeColor(statusimage.getContext(), R.attr.siq_chat_department_suggestion_unavailable_statusviewcolor));
        }
        canvas.drawCircle(dpToPx(12), dpToPx(12), dpToPx(10), p);
        statusimage.setImageBitmap(bitmap);
        // Uses the raw name if unescaping returns null.
        String departmentName = LiveChatUtil.unescapeHtml(department.getName());
        if (departmentName != null) {
            textview.setText(departmentName);
        } else {
            textview.setText(department.getName());
        }
        return deptView;
    }

}
