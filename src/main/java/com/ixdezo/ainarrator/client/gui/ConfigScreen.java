/*
 * Builds the mod's settings screen: a scrollable panel of provider, connection, tone, frequency
 * and cooldown widgets above fixed Test, Save and Cancel buttons. Cycle buttons and the model
 * selector write their choice into NarratorConfig as soon as they are clicked. Text fields are
 * read and written back only when Test or Save is pressed. Changing the provider rebuilds every
 * widget, so only the OpenRouter or the Ollama inputs are on screen at once, and the other
 * provider's fields may be null. Test runs an asynchronous connection check and returns to the
 * client thread to show the result, while Save writes the spec to disk and closes the screen about
 * a second later.
 */
package com.ixdezo.ainarrator.client.gui;

import com.ixdezo.ainarrator.config.LLMProvider;
import com.ixdezo.ainarrator.config.NarrationFrequency;
import com.ixdezo.ainarrator.config.NarratorConfig;
import com.ixdezo.ainarrator.config.NarratorTone;
import com.ixdezo.ainarrator.llm.LLMClient;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Configuration screen for AI Narrator mod.
 * Allows users to configure OpenRouter API key, model selection, tone, frequency, and cooldown.
 */
public class ConfigScreen extends Screen {

  /**
   * Screen that Cancel, Escape and a successful save return to.
   */
  private final Screen parent;
  /**
   * Replaced on every init, so a rebuild after a provider change discards all old entries.
   */
  private ConfigScrollPanel scrollPanel;

  // Widgets (need to keep references for form data access)
  private CycleButton<LLMProvider> providerSelector;
  /**
   * Assigned only when the OpenRouter branch is built; null until then.
   */
  private EditBox apiKeyField;
  private ModelSelectorButton modelSelector;
  /**
   * Assigned only when the Ollama branch is built; null until then.
   */
  private EditBox ollamaUrlField;
  private EditBox ollamaModelField;
  private CycleButton<NarratorTone> toneSelector;
  private CycleButton<NarrationFrequency> frequencySelector;
  /**
   * Holds raw text; Test and Save parse it and check the 5-300 range.
   */
  private EditBox cooldownField;

  // Fixed buttons
  private Button testButton;
  private Button saveButton;
  private Button cancelButton;

  // Status
  private Component statusMessage = null;
  /**
   * True from the start of a connection test until its result is handled on the client thread; it
   * also stops Enter from starting a second test.
   */
  private boolean isLoading = false;
  /**
   * Counted up each tick while loading to animate the dots in render.
   */
  private int loadingTicks = 0;

  public ConfigScreen(Component title, Screen parent) {
    super(title);
    this.parent = parent;
  }

  @Override
  protected void init() {
    super.init();

    int centerX = this.width / 2;
    // The panel starts 30 px down and leaves 100 px at the bottom; with height 240 it is 140 tall,
    // and the buttons sit at y 180 and 205.
    int panelTop = 30;
    int panelHeight = this.height - 100;

    // Add scrollable panel
    scrollPanel = new ConfigScrollPanel(this.minecraft, this.width, panelHeight, panelTop, this.width);
    this.addRenderableWidget(scrollPanel);

    // Must run after scrollPanel is created, since it clears and fills that panel.
    buildScrollContent();

    // Fixed buttons
    int buttonY = this.height - 60;

    // The 300-wide test button is centred; below it, Save spans centerX-150 to -5 and Cancel spans
    // +5 to +150, leaving a 10 px gap.
    this.testButton = Button.builder(
        Component.literal("Test Connection"),
        button -> onTestButtonPressed())
        .pos(centerX - 150, buttonY)
        .size(300, 20)
        .tooltip(Tooltip.create(Component.literal("Test if AI connection works")))
        .build();
    this.addRenderableWidget(this.testButton);

    this.saveButton = Button.builder(
        Component.literal("Save"),
        button -> onSaveButtonPressed())
        .pos(centerX - 150, buttonY + 25)
        .size(145, 20)
        .build();
    this.addRenderableWidget(this.saveButton);

    this.cancelButton = Button.builder(
        Component.literal("Cancel"),
        button -> minecraft.setScreen(parent))
        .pos(centerX + 5, buttonY + 25)
        .size(145, 20)
        .build();
    this.addRenderableWidget(this.cancelButton);
  }

  /**
   * Builds all scrollable widgets
   */
  private void buildScrollContent() {
    // Clearing first keeps repeated builds from stacking duplicate entries.
    scrollPanel.clear();

    // Provider Selection
    scrollPanel.addLabelEntry(Component.literal("AI Provider:").withStyle(ChatFormatting.BOLD));

    // The initial value is read from config, so after a rebuild the selector shows the provider
    // just chosen.
    this.providerSelector = CycleButton.<LLMProvider>builder(
        provider -> Component.literal("AI Provider: " + provider.toString()))
        .withValues(LLMProvider.values())
        .withInitialValue(NarratorConfig.CONFIG.llmProvider.get())
        .withTooltip(provider -> Tooltip.create(Component.literal(
            provider == LLMProvider.OPENROUTER ? "Cloud-based AI (requires API key)"
                : "Local AI (free, requires Ollama installed)")))
        .create(0, 0, 300, 20, Component.literal("AI Provider"), (button, value) -> {
          NarratorConfig.CONFIG.llmProvider.set(value);
          // rebuildWidgets runs init again, so every field is recreated from config values. Text
          // typed but not yet saved, such as a changed cooldown, is lost.
          rebuildWidgets(); // Full rebuild when provider changes
        });
    scrollPanel.addWidgetEntry(this.providerSelector);

    // Provider-specific fields
    LLMProvider currentProvider = NarratorConfig.CONFIG.llmProvider.get();
    // Any provider other than OPENROUTER gets the Ollama fields.
    if (currentProvider == LLMProvider.OPENROUTER) {
      addOpenRouterFieldsToScroll();
    } else {
      addOllamaFieldsToScroll();
    }

    scrollPanel.addSpacerEntry();

    // Narrator Tone
    scrollPanel
        .addSectionHeader(Component.literal("Narration Settings").withStyle(ChatFormatting.BOLD, ChatFormatting.UNDERLINE));

    scrollPanel.addLabelEntry(Component.literal("Tone:"));
    // Each click sets the config value immediately, so Cancel does not undo a tone change.
    this.toneSelector = CycleButton.<NarratorTone>builder(
        tone -> Component.literal("Narrator Tone: " + tone.toString()))
        .withValues(NarratorTone.values())
        .withInitialValue(NarratorConfig.CONFIG.narratorTone.get())
        .withTooltip(tone -> {
          // This switch expression has no default, so adding a NarratorTone constant will not
          // compile until it gets a description here.
          String description = switch (tone) {
            case EPIC -> "Heroic, inspiring narration (Lord of the Rings)";
            case DARK -> "Ominous, Darkest Dungeon style";
            case FUNNY -> "Humorous, witty commentary";
            case SARCASTIC -> "Dry, sarcastic like GLaDOS";
          };
          return Tooltip.create(Component.literal(description));
        })
        .create(0, 0, 300, 20, Component.literal("Narrator Tone"), (button, value) -> {
          NarratorConfig.CONFIG.narratorTone.set(value);
        });
    scrollPanel.addWidgetEntry(this.toneSelector);

    // Narration Frequency
    scrollPanel.addLabelEntry(Component.literal("Frequency:"));
    this.frequencySelector = CycleButton.<NarrationFrequency>builder(
        freq -> Component.literal("Frequency: " + freq.toString()))
        .withValues(NarrationFrequency.values())
        .withInitialValue(NarratorConfig.CONFIG.narrationFrequency.get())
        .withTooltip(freq -> {
          // The percentages are tooltip text only; this switch must also cover every
          // NarratorFrequency constant.
          String description = switch (freq) {
            case RARE -> "30% chance - Only major events";
            case MEDIUM -> "60% chance - Significant moments";
            case FREQUENT -> "100% chance - Many events";
          };
          return Tooltip.create(Component.literal(description));
        })
        .create(0, 0, 300, 20, Component.literal("Frequency"), (button, value) -> {
          NarratorConfig.CONFIG.narrationFrequency.set(value);
        });
    scrollPanel.addWidgetEntry(this.frequencySelector);

    // Cooldown
    scrollPanel.addLabelEntry(Component.literal("Cooldown (seconds):"));
    this.cooldownField = new EditBox(
        this.font,
        0, 0, 300, 20,
        Component.literal("Cooldown (seconds)"));
    // Three characters allow up to 999, so the 5-300 range is still enforced on Test and Save.
    this.cooldownField.setMaxLength(3);
    this.cooldownField.setValue(String.valueOf(NarratorConfig.CONFIG.cooldownSeconds.get()));
    this.cooldownField.setTooltip(
        Tooltip.create(Component.literal("Time between narrations (5-300 seconds)")));
    // The hint is shown only while the field is empty; it is not a fallback, and empty input fails
    // parsing.
    this.cooldownField.setHint(Component.literal("30").withStyle(ChatFormatting.GRAY));
    scrollPanel.addWidgetEntry(this.cooldownField);
  }

  /**
   * Adds OpenRouter-specific fields to scroll panel
   */
  private void addOpenRouterFieldsToScroll() {
    // API Key field
    scrollPanel.addLabelEntry(Component.literal("OpenRouter API Key:"));

    // Subclass that hides the key while the field is unfocused.
    this.apiKeyField = new EditBox(
        this.font,
        0, 0, 300, 20,
        Component.literal("API Key")) {
      @Override
      public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        String originalValue = this.getValue();
        // Focused or empty fields draw normally, so the user sees the real text while editing.
        if (!this.isFocused() && !originalValue.isEmpty()) {
          // The mask keeps the prefix and stars the rest. A 20-character key draws as the prefix
          // plus 10 stars, and a key of 10 characters or fewer draws as the prefix alone.
          String masked = "sk-or-v1-" + "*".repeat(Math.max(0, originalValue.length() - 10));
          this.setValue(masked);
          super.renderWidget(graphics, mouseX, mouseY, partialTick);
          // The real value is restored right after drawing, so getValue still returns the actual
          // key to Test and Save.
          this.setValue(originalValue);
        } else {
          super.renderWidget(graphics, mouseX, mouseY, partialTick);
        }
      }
    };
    this.apiKeyField.setMaxLength(256);
    this.apiKeyField.setValue(NarratorConfig.CONFIG.openRouterApiKey.get());
    this.apiKeyField.setHint(Component.literal("sk-or-v1-...").withStyle(ChatFormatting.GRAY));
    this.apiKeyField.setTooltip(
        Tooltip.create(Component.literal("Get your API key at https://openrouter.ai/keys")));
    scrollPanel.addWidgetEntry(this.apiKeyField);

    // Model Selector
    scrollPanel.addLabelEntry(Component.literal("AI Model:"));
    // Each click stores the chosen model id in config directly, so Test and Save never read this
    // selector.
    this.modelSelector = new ModelSelectorButton(
        0, 0, 300, 20,
        NarratorConfig.CONFIG.selectedModelId.get(),
        model -> NarratorConfig.CONFIG.selectedModelId.set(model.getId()));
    // The panel holds the wrapped Button, not the selector object.
    scrollPanel.addWidgetEntry(modelSelector.getButton());
  }

  /**
   * Adds Ollama-specific fields to scroll panel
   */
  private void addOllamaFieldsToScroll() {
    // Ollama URL field
    scrollPanel.addLabelEntry(Component.literal("Ollama Server URL:"));

    this.ollamaUrlField = new EditBox(
        this.font,
        0, 0, 300, 20,
        Component.literal("Ollama URL"));
    this.ollamaUrlField.setMaxLength(256);
    this.ollamaUrlField.setValue(NarratorConfig.CONFIG.ollamaUrl.get());
    this.ollamaUrlField
        .setHint(Component.literal("http://localhost:11434/v1").withStyle(ChatFormatting.GRAY));
    this.ollamaUrlField.setTooltip(
        Tooltip.create(Component.literal("Ollama server URL with /v1 endpoint")));
    scrollPanel.addWidgetEntry(this.ollamaUrlField);

    // Ollama Model Name field
    scrollPanel.addLabelEntry(Component.literal("Model Name:"));

    this.ollamaModelField = new EditBox(
        this.font,
        0, 0, 300, 20,
        Component.literal("Model Name"));
    this.ollamaModelField.setMaxLength(128);
    this.ollamaModelField.setValue(NarratorConfig.CONFIG.ollamaModelName.get());
    this.ollamaModelField
        .setHint(Component.literal("llama3.2").withStyle(ChatFormatting.GRAY));
    this.ollamaModelField.setTooltip(
        Tooltip.create(Component.literal("Use 'ollama list' to see available models")));
    scrollPanel.addWidgetEntry(this.ollamaModelField);
  }

  @Override
  public void tick() {
    super.tick();

    // Ticks count only during a test; loadingTicks is reset to 0 when a test starts.
    if (isLoading) {
      loadingTicks++;
    }
  }

  @Override
  public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    // The background is drawn first so that the widgets and text drawn after it appear on top.
    this.renderBackground(graphics, mouseX, mouseY, partialTick);

    super.render(graphics, mouseX, mouseY, partialTick);

    // Title
    graphics.drawCenteredString(
        this.font,
        this.title,
        this.width / 2,
        12,
        0xFFFFFF);

    // Status message
    int statusY = this.height - 80;
    // While a test is running, the animated text takes the place of any status message.
    if (isLoading) {
      // One dot is added every 10 ticks, cycling through 0-3 dots every 40 ticks; at 25 ticks,
      // 25/10 = 2 gives "Testing..".
      String dots = ".".repeat((loadingTicks / 10) % 4);
      Component loading = Component.literal("Testing" + dots)
          .withStyle(ChatFormatting.GRAY);
      graphics.drawCenteredString(this.font, loading, this.width / 2, statusY, 0xFFFFFF);
    } else if (statusMessage != null) {
      graphics.drawCenteredString(this.font, statusMessage, this.width / 2, statusY, 0xFFFFFF);
    }
  }

  /**
   * Validation stops at the first failure and shows a yellow message. The test call takes no
   * arguments, so the entered connection values are written into config before it runs.
   */
  private void onTestButtonPressed() {
    LLMProvider provider = NarratorConfig.CONFIG.llmProvider.get();

    // Validate cooldown first
    try {
      // Input is trimmed before parsing; "abc" or an empty field hits the catch, while "4" or
      // "301" fails the range check. The cooldown is checked here but only Save stores it.
      int cooldown = Integer.parseInt(cooldownField.getValue().trim());
      if (cooldown < 5 || cooldown > 300) {
        statusMessage = Component.literal("Cooldown must be 5-300 seconds")
            .withStyle(ChatFormatting.YELLOW);
        return;
      }
    } catch (NumberFormatException e) {
      statusMessage = Component.literal("Invalid cooldown value")
          .withStyle(ChatFormatting.YELLOW);
      return;
    }

    // Provider-specific validation
    if (provider == LLMProvider.OPENROUTER) {
      String apiKey = apiKeyField.getValue().trim();
      if (apiKey.isEmpty()) {
        statusMessage = Component.literal("Please enter an API key")
            .withStyle(ChatFormatting.YELLOW);
        return;
      }
      // Only the prefix is checked; the rest of the key is not validated here.
      if (!apiKey.startsWith("sk-or-v1-")) {
        statusMessage = Component.literal("Invalid format (should start with sk-or-v1-)")
            .withStyle(ChatFormatting.YELLOW);
        return;
      }
      // The key is stored only after both checks pass.
      NarratorConfig.CONFIG.openRouterApiKey.set(apiKey);
    } else { // OLLAMA
      String url = ollamaUrlField.getValue().trim();
      String modelName = ollamaModelField.getValue().trim();

      // The URL is checked first, so if both fields are empty only the URL message appears.
      if (url.isEmpty()) {
        statusMessage = Component.literal("Please enter Ollama URL")
            .withStyle(ChatFormatting.YELLOW);
        return;
      }
      if (modelName.isEmpty()) {
        statusMessage = Component.literal("Please enter model name")
            .withStyle(ChatFormatting.YELLOW);
        return;
      }

      NarratorConfig.CONFIG.ollamaUrl.set(url);
      NarratorConfig.CONFIG.ollamaModelName.set(modelName);
    }

    // Disable inputs during test
    testButton.active = false;
    // Cancel and the cycle buttons stay active during a test; only Test, Save and the text fields
    // are locked.
    saveButton.active = false;
    disableInputFields();

    isLoading = true;
    loadingTicks = 0;
    // Clears the previous result so that only the loading animation shows.
    statusMessage = null;

    // Test connection
    LLMClient.testConnection()
        .thenAccept(result -> {
          // The result may arrive on another thread, so all widget and state updates are posted to
          // the client thread.
          Minecraft.getInstance().execute(() -> {
            testButton.active = true;
            saveButton.active = true;
            enableInputFields();
            isLoading = false;

            // The success flag picks a green check or a red cross before the result message.
            if (result.success) {
              statusMessage = Component.literal("✓ " + result.message)
                  .withStyle(ChatFormatting.GREEN);
            } else {
              statusMessage = Component.literal("✗ " + result.message)
                  .withStyle(ChatFormatting.RED);
            }
          });
        });
  }

  /**
   * Unlike Test, Save checks only the cooldown. It then stores the trimmed key, or URL and model,
   * even when they are empty or unprefixed.
   */
  private void onSaveButtonPressed() {
    LLMProvider provider = NarratorConfig.CONFIG.llmProvider.get();

    // Validate and save cooldown
    try {
      int cooldown = Integer.parseInt(cooldownField.getValue().trim());
      if (cooldown < 5 || cooldown > 300) {
        statusMessage = Component.literal("Cooldown must be 5-300 seconds")
            .withStyle(ChatFormatting.YELLOW);
        return;
      }
      // If the cooldown fails, Save returns before storing any provider fields or writing to disk.
      NarratorConfig.CONFIG.cooldownSeconds.set(cooldown);
    } catch (NumberFormatException e) {
      statusMessage = Component.literal("Invalid cooldown value")
          .withStyle(ChatFormatting.YELLOW);
      return;
    }

    // Save provider-specific config
    if (provider == LLMProvider.OPENROUTER) {
      String apiKey = apiKeyField.getValue().trim();
      NarratorConfig.CONFIG.openRouterApiKey.set(apiKey);
    } else { // OLLAMA
      String url = ollamaUrlField.getValue().trim();
      String modelName = ollamaModelField.getValue().trim();
      NarratorConfig.CONFIG.ollamaUrl.set(url);
      NarratorConfig.CONFIG.ollamaModelName.set(modelName);
    }

    // Save to config file
    NarratorConfig.CONFIG_SPEC.save();

    // This message stays visible during the one-second wait before the screen closes.
    statusMessage = Component.literal("✓ Configuration saved")
        .withStyle(ChatFormatting.GREEN);

    // Close after brief delay
    new Thread(() -> {
      try {
        // Sleeping on a separate thread keeps the game responsive while the confirmation shows.
        Thread.sleep(1000);
        Minecraft.getInstance().execute(() -> {
          // The screen closes only if it is still the current one, so a screen the user has
          // already left is not replaced.
          if (minecraft != null && minecraft.screen == this) {
            minecraft.setScreen(parent);
          }
        });
      } catch (InterruptedException e) {
        // Restores the interrupt flag; in that case the screen stays open.
        Thread.currentThread().interrupt();
      }
    }).start();
  }

  private void disableInputFields() {
    // Null checks are needed because only the current provider's fields have been created.
    if (apiKeyField != null)
      apiKeyField.setEditable(false);
    if (ollamaUrlField != null)
      ollamaUrlField.setEditable(false);
    if (ollamaModelField != null)
      ollamaModelField.setEditable(false);
    if (cooldownField != null)
      cooldownField.setEditable(false);
  }

  private void enableInputFields() {
    if (apiKeyField != null)
      apiKeyField.setEditable(true);
    if (ollamaUrlField != null)
      ollamaUrlField.setEditable(true);
    if (ollamaModelField != null)
      ollamaModelField.setEditable(true);
    if (cooldownField != null)
      cooldownField.setEditable(true);
  }

  @Override
  public void onClose() {
    // Returns to the parent instead of closing every screen, so Escape behaves like Cancel.
    minecraft.setScreen(parent);
  }

  @Override
  public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
    // Handle Enter key in fields, unless a test is already running
    if (keyCode == GLFW.GLFW_KEY_ENTER && !isLoading) {
      // Enter starts a test only from the current provider's text fields; Enter in the cooldown
      // field or elsewhere falls through.
      LLMProvider provider = NarratorConfig.CONFIG.llmProvider.get();
      if (provider == LLMProvider.OPENROUTER && apiKeyField != null && apiKeyField.isFocused()) {
        onTestButtonPressed();
        return true;
      } else if (provider == LLMProvider.OLLAMA &&
          ((ollamaUrlField != null && ollamaUrlField.isFocused()) ||
              (ollamaModelField != null && ollamaModelField.isFocused()))) {
        onTestButtonPressed();
        return true;
      }
    }

    // Every other key, and Enter during a test, goes to the normal screen handling.
    return super.keyPressed(keyCode, scanCode, modifiers);
  }
}
