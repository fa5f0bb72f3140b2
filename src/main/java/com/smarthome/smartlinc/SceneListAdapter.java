/*
 * Backs the room's expandable scene list, with one group per Scene in scenes. An ordinary scene
 * has one child row holding its bright, on, off and dim buttons. The rows at the activity's
 * arrowItemIndex and addItemIndex are special rows with no children. The adapter keeps those two
 * indexes on the activity in step as rows are added and removed. Its scene list is shared with the
 * click and touch listeners, which find a scene from the type held in each button's tag. Expanding
 * a group collapses the one expanded before it.
 */
package com.smarthome.smartlinc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

final class SceneListAdapter extends BaseExpandableListAdapter
{
    final RoomActivity activity;

    private LayoutInflater inflater = null;
    /**
     * Group positions are indexes into this list, which the listeners read directly.
     */
    List scenes = new ArrayList();
    /**
     * This starts at 0, so expanding any other group for the first time collapses group 0.
     */
    private int expandedGroup = 0;
    
    /**
     * One listener of each kind serves every button. The listeners tell buttons apart by view id
     * and tag.
     */
    private View.OnClickListener clickListener = new SceneControlClickListener(this);
    private View.OnTouchListener touchListener = new SceneControlTouchListener(this);

    public SceneListAdapter(RoomActivity activity, Context context)
    {
        this.activity = activity;
        this.inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));    	
    }

    public final void clear()
    {
        this.scenes.clear();
        // -1 marks that there is no add row; arrowItemIndex is left unchanged.
        activity.addItemIndex = -1;
    }
    
    /**
     * This assumes the add row is last and the arrow row comes just before it. For example, with 5
     * rows (arrow at 3, add at 4), removing row 1 leaves 4 rows with add at 3 and arrow at 2.
     */
    public final void removeScene(int index) {
    	scenes.remove(index);
    	activity.addItemIndex = scenes.size() - 1;
    	if(activity.arrowItemIndex >= 0)
    		activity.arrowItemIndex = activity.addItemIndex - 1;
    }
    
    public final void addScene(Scene scene) {
    	scenes.add(scene);
    }

    public final Scene getScene(int index) {
        return (Scene)scenes.get(index);
    }
    
    public final void addArrowScene(Scene scene)
    {
        // This records the position the scene is about to take, so the call order fixes where the
        // arrow row appears.
        activity.arrowItemIndex = scenes.size();
        scenes.add(scene);
    }

    public final void addAddItemScene(Scene scene)
    {
        activity.addItemIndex = scenes.size();
        scenes.add(scene);
    }

    // Controls in expanded list
    public final Object getChild(int groupPosition, int childPosition)
    {
        // Each group has at most one child, which is the group's own scene, so childPosition is
        // ignored.
        return this.scenes.get(groupPosition);
    }

    public final long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    // Returns a view for child controls
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
    	View gotView = convertView;
    	
    	// We don't want a child item for the add item
    	if(groupPosition != activity.addItemIndex)
    	{
	        if (gotView == null)
	        {
	            gotView = this.inflater.inflate(R.layout.row_scene_control, null);
	        }
	
	        Scene scene = (Scene)this.scenes.get(groupPosition);
	        if(scene != null)
	        {
	            int sceneType = scene.getType();
	            
	        	// BRIGHT control
	            Button button = (Button) gotView.findViewById(R.id.controlBright);
	            if(scene.isBright())
	            {
	                button.setVisibility(View.VISIBLE);
	                // The tag holds the scene type. The listeners turn it back into a number with
	                // Integer.parseInt to find the matching scene.
	                button.setTag(sceneType);
	                // Bright and dim use the touch listener, so that pressing and releasing can
	                // each send a command. On and off use the click listener.
	                button.setOnTouchListener(touchListener);
	            }
	            else
	            	button.setVisibility(View.GONE);
	            
	        	// ON control
	            button = (Button) gotView.findViewById(R.id.controlOn);
	            if(scene.isOn())
	            {
	                button.setVisibility(View.VISIBLE);
	                button.setTag(sceneType);
	                button.setOnClickListener(clickListener);
	            }
	            else
	            	button.setVisibility(View.GONE);
	            
	        	// OFF control
	            button = (Button) gotView.findViewById(R.id.controlOff);
	            if(scene.isOff())
	            {
	                button.setVisibility(View.VISIBLE);
	                button.setTag(sceneType);
	                button.setOnClickListener(clickListener);
	            }
	            else
	            	button.setVisibility(View.GONE);
	            
	            // DIM control
	            button = (Button) gotView.findViewById(R.id.controlDim);
	            if(scene.isDim())
	            {
                    button.setVisibility(View.VISIBLE);
                    button.setTag(sceneType);
                    button.setOnTouchListener(touchListener);
	            }
	            else
	            	button.setVisibility(View.GONE);
	        }
    	}
        
        // Return row view with controls
        return gotView;
    }

    // Returns 0 for arrow and add items
    public final int getChildrenCount(int groupPosition)
    {
    	// Arrow and add rows have no controls, so they have no children and cannot expand.
    	if(groupPosition == activity.addItemIndex || groupPosition == activity.arrowItemIndex)
    		return 0;
    	return 1;
    }

    public final Object getGroup(int groupPosition)
    {
        return getScene(groupPosition);
    }

    public final int getGroupCount()
    {
        return this.scenes.size();
    }

    public final long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    // Rows which expand
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        Scene scene = (Scene)this.scenes.get(groupPosition);
        View gotView = convertView;

        // Every branch inflates a new view, so convertView is returned only when the scene is
        // null.
        if (scene != null)
        {
        	// Scene to bring up arrow view
            if (groupPosition == activity.arrowItemIndex)
            {
                gotView = this.inflater.inflate(R.layout.row_name_value_arrow, null);
                
                ((TextView)gotView.findViewById(R.id.nameField)).setText(scene.getName());
                ((TextView)gotView.findViewById(R.id.valueField)).setText(scene.thermostatId);
            }
        	// Scene to bring up dialog to add new scene
            else if(groupPosition == activity.addItemIndex)
            {
                gotView = this.inflater.inflate(R.layout.row_additem, null);
                
                // Bottom/last item for adding new scene
                ((TextView)gotView.findViewById(R.id.textLabel)).setText(scene.getName());
            }
            else
            {
            	// Standard scene row view
	            gotView = inflater.inflate(R.layout.row_scene, null);
	            
	        	// Group button
	            ImageView groupButton = (ImageView) gotView.findViewById(R.id.groupExpander);
	            
	            // Set expander drawable state based on collapse/expand state
	            groupButton.getDrawable().setState(RoomActivity.GROUP_STATE_SETS[isExpanded ? 1 : 0]);
	            
	            // Set scene name
	            ((TextView)gotView.findViewById(R.id.sceneName)).setText(scene.getName());
	            // Set scene status
	            ((TextView)gotView.findViewById(R.id.sceneStatus)).setText(scene.status);

	            // Make progress icon visible if scene status is being updated
	        	ProgressBar pb = (ProgressBar)gotView.findViewById(R.id.sceneUpdateProgress);
	            // SceneCommandTask sets updating before a command whose status will be refreshed.
	            if(scene.updating)
	            	pb.setVisibility(View.VISIBLE);
	            else
	            	pb.setVisibility(View.GONE);
	            
	            Button button = (Button)gotView.findViewById(R.id.deleteScene);
	            // A new listener is made for each row, and it deletes the activity's selected
	            // group, which may not be this row.
	            button.setOnClickListener(new DeleteSceneClickListener(this));
            }
        }
        
        return gotView;
    }

    public final boolean hasStableIds()
    {
        // IDs are list positions, which shift when a scene is removed.
        return false;
    }

    // Not selectable for arrow and add items
    public final boolean isChildSelectable(int groupPosition, int childPosition)
    {
    	if(groupPosition == activity.addItemIndex || groupPosition == activity.arrowItemIndex)
    		return false;
    	
    	return true;
    }
    
    public final void onGroupExpanded(int groupPosition) {
    	// Collapse the previously expanded group
    	if(groupPosition != expandedGroup)
			activity.sceneList.collapseGroup(expandedGroup);
    	
    	super.onGroupExpanded(groupPosition);
    	expandedGroup = groupPosition;
    }
    
}
