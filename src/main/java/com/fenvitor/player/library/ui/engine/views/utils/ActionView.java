/*
 * Reads the node's "actions" list attribute once, at construction, and keeps each entry that has a
 * "name" as an Action. Other components read the result through getActions, since this component
 * builds no view.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.util.ArrayList;
import java.util.List;

/**
 * not a real UI view, just a container for Actions
 */

public class ActionView extends UIComponent
{
	public static final String TYPENAME = "action";

	/**
	 * Filled only by the constructor; getActions hands out this same list, so changes made by a
	 * caller are seen here.
	 */
	private List<Action> actions = new ArrayList<Action>();

	/**
	 * A non-static inner class, so each Action is tied to the ActionView that created it.
	 */
	public class Action
	{
		public String name;
	}

	public ActionView(
			AppCompatActivity parentActivity,
			UIComponent parentComponent,
			FragmentManager fragmentManager,
			UIObject node,
			UIObject entity)
	{
		super(parentActivity, parentComponent, fragmentManager, node, entity);

		// With the null default, a missing attribute leaves actions empty instead of failing.
		List<UIObject> actionObjects = getUIAttributeUIObjectListValue("actions", null);

		if (actionObjects != null)
		{
			for (UIObject actionObject : actionObjects)
			{
				Action action = new Action();
				action.name = actionObject.getAttributeStringValue("name", null);

				// Entries without a name are dropped, so every stored Action has a non-null name.
				if (action.name != null)
				{
					actions.add(action);
				}
			}
		}
	}

	@Override
	public String getTYPENAME()
	{
		return TYPENAME;
	}

	public List<Action> getActions()
	{
		return actions;
	}

	/**
	 * no view for this
	*/
	@Override
	protected View generateView()
	{
		return null;
	}
}
