package com.drararix.replication.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The messages bundle against the keys the sources of 002 and 003 name.
 */
class MessagesTest
{
	private static final String KEY = "\"([A-Za-z0-9_.\\-]+)\"";

	/** Each pattern finds, in group 1 (and 2), a literal key handed to the bundle. */
	private static final Pattern[] KEY_SITES = {
		Pattern.compile("Messages\\s*\\.\\s*get(?:String|Message)\\s*\\(\\s*" + KEY),
		// Messages.getString(condition ? "a" : "b")
		Pattern.compile("Messages\\s*\\.\\s*getString\\s*\\(\\s*[^\";]*?\\?\\s*" + KEY + "\\s*:\\s*" + KEY),
		// the codes RepException.getMessage() looks up
		Pattern.compile("new\\s+(?:RepException|ConnectionFailureException)\\s*\\(\\s*" + KEY + "\\s*,"),
		// frontend.ui.Main reads the bundle itself
		Pattern.compile("resourceBundle\\s*\\.\\s*getString\\s*\\(\\s*" + KEY),
		// utility.Utility.showErrorMessage / showInformationMessage(parent, key, ...)
		Pattern.compile("Utility\\s*\\.\\s*show(?:Error|Information)Message\\s*\\([^,;]+,\\s*" + KEY) };

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages/Messages");

	@Test
	void everyKeyTheCodeNamesIsInTheBundle() throws IOException
	{
		TreeSet<String> keys = new TreeSet<>();
		for (String dir : new String[] { "src/main/java", "../003_replication/src/main/java" })
		{
			List<Path> files = new ArrayList<>();
			try (Stream<Path> walk = Files.walk(Paths.get(dir)))
			{
				walk.filter(p -> p.toString().endsWith(".java")).forEach(files::add);
			}
			assertFalse(files.isEmpty(), dir);
			for (Path file : files)
			{
				String source = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
				for (Pattern site : KEY_SITES)
				{
					Matcher m = site.matcher(source);
					while (m.find())
						for (int g = 1; g <= m.groupCount(); g++)
							keys.add(m.group(g));
				}
			}
		}
		assertTrue(keys.size() > 500, "keys found: " + keys.size());
		TreeSet<String> missing = new TreeSet<>(keys);
		missing.removeAll(BUNDLE.keySet());
		assertEquals(new TreeSet<String>(), missing);
	}

	@Test
	void getMessageAndRepExceptionFillTheArguments()
	{
		String text = Messages.getMessage("publisher.create_table_error", new Object[] { "hr.emp_shadow", "permission denied" });
		assertTrue(text.contains("hr.emp_shadow") && text.contains("permission denied") && !text.contains("{"), text);

		text = new RepException("scheduler.job_creation", new String[] { "sub1", "bad cron" }).getMessage();
		assertTrue(text.contains("sub1") && text.contains("bad cron") && !text.contains("{"), text);

		// The one-argument constructors carry their text through general.error unchanged.
		assertEquals("Replication is still running.", new RepException("Replication is still running.").getMessage());
		assertEquals(Messages.getString("publisher.started"), Messages.getMessage("publisher.started", null));
	}

	@Test
	void textsWithoutArgumentsSurviveMessageFormat()
	{
		// RepException formats every code's text, so a stray quote or brace would be lost or fail.
		for (String key : BUNDLE.keySet())
		{
			String text = BUNDLE.getString(key);
			if (!text.matches("(?s).*\\{\\d+\\}.*"))
				assertEquals(text, MessageFormat.format(text, (Object[]) null), key);
		}
	}

	@Test
	void textsTheCodeTakesApart()
	{
		// Main compares the table header texts to these literals.
		assertEquals("Data", Messages.getString("tab_prop_data"));
		assertEquals("Details", Messages.getString("tab_about_detail"));
		// -suppressId cuts the text after the period before ". Publication" / ". Subscription".
		assertTrue(Messages.getString("repcli.pub_db_added").contains(". Publication"));
		assertTrue(Messages.getString("repcli.sub_db_added").contains(". Subscription"));
	}
}
