/*
 * Lists departments in a RecyclerView. Each row shows the department name, with HTML entities
 * unescaped, beside a small circle whose colour comes from a theme attribute chosen by
 * availability. The circle bitmap is drawn again on every bind. A tap passes the bound Department
 * to the listener, which is read at click time, so it can be registered after rows are bound.
 */
package app.ui.adapters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.Department;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ThemeUtils;

import java.util.ArrayList;

import app.call.UiUtils;

public class DepartmentAdapter extends RecyclerView.Adapter<DepartmentAdapter.DepartmentViewHolder> {

    private ArrayList<Department> departments;

    private OnDepartmentClickListener listener;

    public DepartmentAdapter(ArrayList<Department> departments) {
        this.departments = departments;
    }

    @Override
    public void onBindViewHolder(DepartmentViewHolder holder, int position) {
        final Department department = departments.get(position);
        // Draws a 24dp square bitmap; the circle is centred at 12dp with a 10dp radius, leaving a
        // 2dp margin on each side.
        Bitmap bitmap = Bitmap.createBitmap(UiUtils.dpToPx(24), UiUtils.dpToPx(24), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint();
        p.setStrokeWidth(10);
        p.setStyle(Paint.Style.FILL);
        // Available and unavailable departments take their fill colour from two separate theme
        // attributes.
        if(department.isAvailable()) {
            p.setColor(ThemeUtils.getAttributeColor(holder.status.getContext(), R.attr.siq_chat_department_suggestion_available_statusviewcolor));
        } else {
            p.setColor(ThemeUtils.getAttributeColor(holder.status.getContext(), R.attr.siq_chat_department_suggestion_unavailable_statusviewcolor));
        }
        canvas.drawCircle(UiUtils.dpToPx(12), UiUtils.dpToPx(12), UiUtils.dpToPx(10), p);
        holder.status.setImageBitmap(bitmap);
        // Falls back to the raw name when unescaping returns null.
        String departmentName = LiveChatUtil.unescapeHtml(department.getName());
        if (departmentName != null) {
            holder.title.setText(departmentName);
        } else {
            holder.title.setText(department.getName());
        }
        // A new click handler is set on every bind, replacing the one left from the department
        // this recycled row showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked when the tap happens, so a listener set after binding still gets clicks
                // and a missing one is ignored.
                if(listener != null) {
                    listener.onDepartmentClick(department);
                }
            }
        });
    }

    @Override
    public DepartmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DepartmentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_dialog_layout, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return departments == null ? 0 : departments.size();
    }

    public void setOnDepartmentClickListener(OnDepartmentClickListener listener) {
        this.listener = listener;
    }

    class DepartmentViewHolder extends RecyclerView.ViewHolder {
        ImageView status;
        TextView title;

        DepartmentViewHolder(View itemView) {
            super(itemView);
            status = itemView.findViewById(R.id.siq_dept_status);
            title = itemView.findViewById(R.id.siq_category_title);
            // The typeface is applied once per holder, not on every bind.
            title.setTypeface(UiUtils.getTextTypeface());
        }
    }
    public interface OnDepartmentClickListener{
        public void onDepartmentClick(Department department);
    }
}
