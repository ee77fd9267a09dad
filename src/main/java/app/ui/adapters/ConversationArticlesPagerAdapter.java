/*
 * Supplies the pages of a tab pager: a conversations page, an articles page, or both, chosen by
 * the two flags given to the constructor. Each fragment is set up once in the constructor. It
 * reuses an instance of the same type that the fragment manager already holds, and creates a new
 * one only if none is found. getItem maps a pager position to a fragment through the tab order
 * that MobilistenUtil reports.
 */
package app.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zoho.livechat.android.ui.fragments.ArticleBaseFragment;
import com.zoho.livechat.android.ui.fragments.ConversationFragment;
import com.zoho.livechat.android.utils.MobilistenUtil;
import com.zoho.salesiqembed.ZohoSalesIQ;

import utils.StringUtils;

public class ConversationArticlesPagerAdapter extends FragmentPagerAdapter {
    private ConversationFragment conversationFragment;
    private ArticleBaseFragment articleFragment;
    private boolean hasArticles, hasConversations;

    public ConversationArticlesPagerAdapter(FragmentManager fm, boolean conversationsEnabled, boolean articlesEnabled) {
        super(fm);
        hasArticles = articlesEnabled;
        hasConversations = conversationsEnabled;
        if(hasConversations) {
            // Looks for an existing fragment before creating one, so the manager does not end up
            // with two of the same type.
            conversationFragment = (ConversationFragment) findFragment(fm, ConversationFragment.class);
            if(conversationFragment == null) {
                conversationFragment = new ConversationFragment();
            }
        }
        if(hasArticles) {
            articleFragment = (ArticleBaseFragment) findFragment(fm, ArticleBaseFragment.class);
            if(articleFragment == null) {
                articleFragment = new ArticleBaseFragment();
            }
        }
    }

    // Reuses a fragment of the given type that the manager still holds
    private Fragment findFragment(FragmentManager fm, Class fragment) {
        return StringUtils.findFirst(fm.getFragments(), fragment::isInstance);
    }

    @Override
    public Fragment getItem(int position) {
        // With an empty tab list the key is empty, so every position falls through to the articles
        // fragment. Otherwise the position indexes that list directly.
        String tabKey = MobilistenUtil.getTabs().size() > 0 ? MobilistenUtil.getTabs().get(position).name() : "";
        if (tabKey.equals(ZohoSalesIQ.Tab.Conversations.name()) && hasConversations) {
            return conversationFragment;
        }
        // Every position other than an enabled conversations tab returns this fragment.
        return articleFragment;
    }

    public boolean isArticlesEnabled() {
        return hasArticles;
    }

    public boolean isConversationsEnabled() {
        return hasConversations;
    }

    @Override
    public int getCount() {
        // Returns one page when only one kind is enabled; with both flags false it still returns
        // 1.
        return hasArticles && hasConversations ? 2 : 1;
    }
}
