/*
 * Binds knowledge-base entries to item_knowledge_library rows: title, time, and source and author
 * joined in one field.
 */
package com.renlerex.app.projectq.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.prop.KnowledgeLibsListInfo;

/**
 * 知识库列表：标题、来源、作者和时间
 */
public class KnowledgeLibraryAdapter extends ListItemAdapter<KnowledgeLibsListInfo> {

	public KnowledgeLibraryAdapter(Context context, List<KnowledgeLibsListInfo> data) {
		super(context, data, R.layout.item_knowledge_library);
	}

	@Override
	protected void bindView(View view, KnowledgeLibsListInfo info, int position) {
		setText(view, R.id.title, info.title);
		// The two values are separated by two spaces: source A and author B show as "A  B".
		setText(view, R.id.text, info.source + "  " + info.author);
		setText(view, R.id.time, info.addTime);
	}
}
